/*
 * Treats a link URI as an item: its storage id and original name are read from the link's query
 * parameters under the HeaderField key names, and its MIME type is always obdetor/link.
 */
package model;

import android.net.Uri;

import app.viewer.HeaderField;

/**
 * A link item: an https URL whose query carries the protected file's header keys.
 */
public class AttachmentItem extends OpenItem {

    public AttachmentItem(Uri link) {
        super(link, "obdetor/link");
    }

    @Override
    public String getName() {
        String name = getFileName();
        // Without the name parameter the last path segment is used, so a link ending in
        // /files/a.pdf is named a.pdf.
        return name != null ? name : getUri().getLastPathSegment();
    }

    @Override
    public String getStorageId() {
        return getUri().getQueryParameter(HeaderField.STORAGE_ID.getValue());
    }

    @Override
    public String getFileName() {
        return getUri().getQueryParameter(HeaderField.FILE_ORG_NAME.getValue());
    }
}
