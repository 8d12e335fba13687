/*
 * Works out an item's last-modified time from whichever source it has. A file item reads its file
 * directly. Any other item asks the content resolver for the document column, then falls back to
 * its cached copy's file when that yields nothing.
 */
package util;

import android.database.Cursor;
import android.provider.DocumentsContract;

import com.obdetor.filesecure.application.FileSecureApplication;

import java.io.File;

import model.IntentItem;
import model.ItemSource;

/**
 * Dates of items.
 */
public final class ItemDates {
    private ItemDates() {
    }

    /**
     * The item's last-modified time in milliseconds, as text: a file's own, a provider's column, or
     * the cache copy's; "0" when none is known.
     */
    public static String getModifiedDate(IntentItem item) {
        long modified = 0;
        if (item.getItemSource() == ItemSource.FILE) {
            modified = new File(item.getFilePath()).lastModified();
        } else {
            try (Cursor cursor = FileSecureApplication.getAppContext().getContentResolver().query(item.getUri(),
                    new String[]{DocumentsContract.Document.COLUMN_LAST_MODIFIED}, null, null, null)) {
                // A null cursor, an empty result or a null column all leave modified at 0.
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    modified = cursor.getLong(0);
                }
            } catch (RuntimeException e) {
                // Any runtime failure of the query counts as unknown, so the cache fallback below
                // still runs.
                modified = 0;
            }
            if (modified == 0 && item.getCachePath() != null) {
                modified = new File(item.getCachePath()).lastModified();
            }
        }
        // File.lastModified gives 0 for a missing file, which matches the "0" that means unknown.
        return String.valueOf(modified);
    }
}
