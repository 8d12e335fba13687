/*
 * Holds the URI and MIME type every item has, and derives from the subclass's name and storage id
 * the content type, the client and file ids and the session id. The client id and file id are both
 * just the storage id. getSessionId looks up the LicenseServer session for the storage id anew on
 * each call.
 */
package model;

import android.net.Uri;

import app.viewer.LicenseServer;
import util.ContentType;

/**
 * An item that the app opens: a protected file or a link. Its storage id names the policy
 * server's session that it is read through.
 */
public abstract class OpenItem {
    private final Uri uri;
    private final String mimeType;

    protected OpenItem(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public Uri getUri() {
        return uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public abstract String getName();

    public abstract String getStorageId();

    /**
     * The original name of the protected file.
     */
    public abstract String getFileName();

    /**
     * The type of the name's extension, else of the MIME type.
     */
    public ContentType getContentType() {
        // The name's extension wins and the MIME type is consulted only when it gives UNKNOWN:
        // report.bin with application/pdf gives PDF.
        ContentType type = ContentType.fromFileName(getName());
        return type != ContentType.UNKNOWN ? type : ContentType.fromMimeType(mimeType);
    }

    public String getClientId() {
        return getStorageId();
    }

    public String getFileId() {
        return getStorageId();
    }

    public String getSessionId() {
        return LicenseServer.getInstance().getByStorageId(getStorageId()).getSessionId();
    }
}
