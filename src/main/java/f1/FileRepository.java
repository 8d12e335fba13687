/*
 * Reads history through HistoryStore and saves viewed items through RecentFiles, both using the
 * application context.
 */
package f1;

import com.obdetor.filesecure.application.FileSecureApplication;

import java.util.Date;

import model.IntentItem;
import util.HistoryStore;

/**
 * The history as the file viewer uses it: what it holds for an item, and the item marked as viewed.
 */
public class FileRepository {
    private static final FileRepository INSTANCE = new FileRepository();

    public static FileRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Gives back what the history holds for the item, or null.
     */
    public void fetch(FetchCallback<IntentItem> callback, IntentItem item) {
        // Runs on the caller's thread and calls back before returning; onFetchCancelled is never
        // called here.
        callback.onFetched(HistoryStore.find(FileSecureApplication.getAppContext(), item));
    }

    /**
     * Records the item as viewed now.
     */
    public void markOpened(TaskCallback<IntentItem> callback, IntentItem item) {
        // The item itself is changed before saving, so the caller's object carries the new date
        // even if saving then throws.
        item.setViewedDate(new Date());
        RecentFiles.getInstance().save(callback, item);
    }
}
