/*
 * Maps between extensions, MIME types and a small fixed set of supported types. Lookups scan
 * values() in declared order and fall back to UNKNOWN, whose extension and MIME type are both
 * null. fromFileName relies on CacheDirectory.getExtension, which itself calls fromMimeType for
 * values holding a slash.
 */
package util;

/**
 * The supported content types, each with its extension and MIME type. The constant names are the
 * upper-case extensions.
 */
public enum ContentType {
    PDF("pdf", "application/pdf"),
    DOC("doc", "application/msword"),
    DOCX("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
    XLS("xls", "application/vnd.ms-excel"),
    XLSX("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    PPT("ppt", "application/vnd.ms-powerpoint"),
    PPTX("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"),
    TXT("txt", "text/plain"),
    HTML("html", "text/html"),
    SMAIL("smail", "application/smail"),
    /**
     * Its null fields are skipped by both lookups, so UNKNOWN is only ever the fallback, never a
     * match.
     */
    UNKNOWN(null, null);

    private final String extension;
    private final String mimeType;

    ContentType(String extension, String mimeType) {
        this.extension = extension;
        this.mimeType = mimeType;
    }

    public String getExtension() {
        return extension;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * The type of a MIME type, ignoring case and parameters; UNKNOWN when none matches.
     */
    public static ContentType fromMimeType(String mimeType) {
        if (mimeType != null) {
            // Parameters after ';' are dropped: "Text/HTML; charset=utf-8" becomes "Text/HTML" and
            // matches HTML.
            String plain = mimeType.split(";")[0].trim();
            for (ContentType type : values()) {
                if (type.mimeType != null && type.mimeType.equalsIgnoreCase(plain)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * The type of a file name's extension, ignoring case; UNKNOWN when none matches.
     */
    public static ContentType fromFileName(String name) {
        if (name != null) {
            // Only the part after the last slash is passed on, so getExtension sees a bare name
            // and never takes it for a MIME type; "dir/x.Pdf" yields Pdf and matches PDF, while a
            // name without a dot gives an empty extension and UNKNOWN.
            String extension = CacheDirectory.getExtension(name.substring(name.lastIndexOf('/') + 1));
            for (ContentType type : values()) {
                if (type.extension != null && type.extension.equalsIgnoreCase(extension)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
