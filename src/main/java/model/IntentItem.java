/*
 * Models a received protected file and the state gathered while it is opened. Its bytes come from
 * its file path, or from a cache copy when the URI is a content URI; openStream prefers a local
 * path and otherwise asks the content resolver. getHeader parses the header once through
 * readHeader and caches it, and the storage id and original name come from it, so the file id and
 * session lookup both rest on that header. The other fields are plain state that other code sets
 * and reads.
 */
package model;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.obdetor.filesecure.application.FileSecureApplication;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import app.viewer.HeaderField;

/**
 * A protected file that another app handed over, by a file path or a content URI. Its header, a
 * block of key=value lines between two sec_fs_header lines at the start of the file, names its
 * storage id, original name and the rest.
 */
public class IntentItem extends OpenItem {
    /**
     * When set, overrides the name derived from the URI.
     */
    private String name;
    /**
     * Used only for content items; file items are read from their own path.
     */
    private String cachePath;
    private Map<String, String> metadata;
    private RequestInfo requestInfo;
    private AttachedFile attachedFile;
    private Date viewedDate;
    /**
     * The parsed header; stays null after a failed read, so the next call reads the file again.
     */
    private Map<HeaderField, String> header;

    public IntentItem(Uri uri, String mimeType) {
        super(uri, mimeType);
    }

    public ItemSource getItemSource() {
        String scheme = getUri().getScheme();
        // A URI with no scheme counts as a plain file path; any other scheme than file counts as
        // CONTENT.
        return scheme == null || "file".equals(scheme) ? ItemSource.FILE : ItemSource.CONTENT;
    }

    /**
     * Where the item's bytes are on this device: its file, else its cache copy.
     */
    public String getFilePath() {
        // For a content item this is null until setCachePath has been called.
        return getItemSource() == ItemSource.FILE ? getUri().getPath() : cachePath;
    }

    public String getPath() {
        return getFilePath();
    }

    public String getUriString() {
        return getUri().toString();
    }

    /**
     * A stored name wins; else a file's name, or the provider's display name of content.
     */
    @Override
    public String getName() {
        if (name != null) {
            return name;
        }
        if (getItemSource() == ItemSource.CONTENT) {
            // try-with-resources accepts the null cursor that query may return and closes a real
            // one on every path.
            try (Cursor cursor = FileSecureApplication.getAppContext().getContentResolver().query(getUri(),
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                // Column 0 is DISPLAY_NAME as asked for in the projection; a null value falls
                // through to the URI's last segment.
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                // Falls back to the URI's last segment below.
            }
        }
        return getUri().getLastPathSegment();
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getStorageId() {
        Map<HeaderField, String> fields = getHeader();
        return fields != null ? fields.get(HeaderField.STORAGE_ID) : null;
    }

    @Override
    public String getFileName() {
        Map<HeaderField, String> fields = getHeader();
        String original = fields != null ? fields.get(HeaderField.FILE_ORG_NAME) : null;
        // Falls back to getName when the header lacks an original name or cannot be read.
        return original != null ? original : getName();
    }

    /**
     * The header's fields; null when the item has no whole header or no storage id, or can't be
     * read.
     */
    public Map<HeaderField, String> getHeader() {
        if (header == null) {
            // UTF-8 is assumed for the header lines; the stream is closed as soon as parsing
            // stops, even when it stops early.
            try (InputStream in = openStream()) {
                header = readHeader(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
            } catch (IOException | RuntimeException e) {
                // No field is set here, so header stays null and the next call tries again.
                return null;
            }
        }
        return header;
    }

    /**
     * Scans line by line: blank lines before the first marker are skipped, any other text before
     * it means there is no header, lines between the markers are key=value pairs, and the second
     * marker ends the header. A blank line, a marker, a storage id line, a name line and a marker
     * give a map of two fields; without the storage id line, or without the closing marker, the
     * result is null.
     */
    static Map<HeaderField, String> readHeader(BufferedReader reader) throws IOException {
        Map<HeaderField, String> fields = null;
        String line;
        while ((line = reader.readLine()) != null) {
            // Surrounding whitespace is ignored, so an indented marker or key still matches.
            line = line.trim();
            if (line.equals(HeaderField.HEADER_START.getValue())) {
                if (fields != null) {
                    // The closing marker: the header counts only if it named a storage id.
                    return fields.containsKey(HeaderField.STORAGE_ID) ? fields : null;
                }
                fields = new EnumMap<>(HeaderField.class);
            } else if (fields == null) {
                if (!line.isEmpty()) {
                    return null;
                }
            } else {
                // Only the first '=' splits, so a value may hold '=' itself: a=b=c gives key a and
                // value b=c.
                int equals = line.indexOf('=');
                for (HeaderField field : HeaderField.values()) {
                    // equals > 0 skips lines with no '=' or an empty key; keys that match no
                    // HeaderField are dropped, and a repeated key keeps its last value.
                    if (equals > 0 && field.getValue().equals(line.substring(0, equals))) {
                        fields.put(field, line.substring(equals + 1));
                    }
                }
            }
        }
        return null;
    }

    public boolean isReadable() {
        try (InputStream in = openStream()) {
            // A file path gives a FileInputStream, never null; only openInputStream may yield
            // null.
            return in != null;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private InputStream openStream() throws IOException {
        String path = getPath();
        // A file item, or a content item with a cache copy, is read from disk; a content item
        // without one is read from its URI.
        if (path != null) {
            return new FileInputStream(path);
        }
        return FileSecureApplication.getAppContext().getContentResolver().openInputStream(getUri());
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    public void setRequestInfo(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public AttachedFile getAttachedFile() {
        return attachedFile;
    }

    public void setAttachedFile(AttachedFile attachedFile) {
        this.attachedFile = attachedFile;
    }

    public Date getViewedDate() {
        return viewedDate;
    }

    public void setViewedDate(Date viewedDate) {
        this.viewedDate = viewedDate;
    }
}
