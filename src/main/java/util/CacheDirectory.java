/*
 * Gathers helpers around the app cache folder and file types. The path getters all return the path
 * of Context.getCacheDir; delete and clear walk a folder depth first; getExtension and
 * getMimeTypeFor translate between names, extensions and MIME types through ContentType; and the
 * is... checks read boolean flags from an item's metadata map, where a missing map or key counts
 * as false.
 */
package util;

import android.content.Context;

import com.obdetor.filesecure.application.FileSecureApplication;

import java.io.File;
import java.util.Map;

import app.viewer.SecureFile;
import model.IntentItem;

/**
 * The app's cache folder, where received content is copied, and the rules on names, MIME types and
 * the item's server options (kept in the item's metadata) that pick a viewer.
 */
public final class CacheDirectory {
    private CacheDirectory() {
    }

    public static String getCachePath(Context context) {
        return context.getCacheDir().getPath();
    }

    public static String getDirectory(Context context) {
        return getCachePath(context);
    }

    /**
     * Uses the application context, for callers with no Context of their own.
     */
    public static String getPath() {
        return getCachePath(FileSecureApplication.getAppContext());
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void delete(File file) {
        // Children go first because File.delete does not remove a folder that still holds files;
        // for a plain file listFiles gives null and clear does nothing.
        clear(file);
        file.delete();
    }

    /**
     * Deletes all that a folder holds, keeping the folder.
     */
    public static void clear(File folder) {
        // listFiles is null for a non-folder or on an I/O error, and nothing is deleted then.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                // Recursion through delete empties each subfolder before removing it.
                delete(child);
            }
        }
    }

    /**
     * The extension of a MIME type (null when it is not supported), or of a file name (empty when
     * it has none). A value with a slash is taken as a MIME type.
     */
    public static String getExtension(String typeOrName) {
        if (typeOrName == null) {
            return null;
        }
        // application/pdf gives pdf and text/unknown gives null; report.tar.gz gives gz and README
        // gives an empty string.
        if (typeOrName.indexOf('/') >= 0) {
            return ContentType.fromMimeType(typeOrName).getExtension();
        }
        int dot = typeOrName.lastIndexOf('.');
        // Only the text after the last dot is kept; a name ending in a dot gives an empty
        // extension.
        return dot < 0 ? "" : typeOrName.substring(dot + 1);
    }

    public static ContentType getContentType(SecureFile file) {
        return ContentType.fromFileName(file.getName());
    }

    /**
     * The MIME type for a path of a supported type; any other value is taken as a MIME type.
     */
    public static String getMimeTypeFor(String pathOrMimeType) {
        ContentType type = ContentType.fromFileName(pathOrMimeType);
        // /docs/a.DOCX gives the DOCX MIME type, while text/html has no known extension after its
        // slash and comes back unchanged.
        return type != ContentType.UNKNOWN ? type.getMimeType() : pathOrMimeType;
    }

    public static boolean isHtmlFile(IntentItem item) {
        return item.getContentType() == ContentType.HTML;
    }

    public static boolean isNewSoFile(IntentItem item) {
        return isSet(item, "new_so_file");
    }

    public static boolean isNewSoEnabled(IntentItem item) {
        return isSet(item, "new_so_enabled");
    }

    public static boolean isHtmlViewerEnabled(IntentItem item) {
        return isSet(item, "html_viewer_enabled");
    }

    public static boolean isLiteViewerEnabled(IntentItem item) {
        return isSet(item, "lite_viewer_enabled");
    }

    private static boolean isSet(IntentItem item, String key) {
        Map<String, String> metadata = item.getMetadata();
        // parseBoolean is true only for "true", ignoring case, so a null or any other value counts
        // as false.
        return metadata != null && Boolean.parseBoolean(metadata.get(key));
    }
}
