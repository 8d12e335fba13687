/*
 * Changes the history on the caller's thread, then passes the same item or list back to the
 * callback.
 */
package f1;

import com.obdetor.filesecure.application.FileSecureApplication;

import java.util.ArrayList;

import model.IntentItem;
import util.HistoryStore;

/**
 * Puts items into the history and takes them out; the callback, when given, gets the change.
 */
public class RecentFiles {
    private static final RecentFiles INSTANCE = new RecentFiles();

    public static RecentFiles getInstance() {
        return INSTANCE;
    }

    public void save(TaskCallback<IntentItem> callback, IntentItem item) {
        HistoryStore.save(FileSecureApplication.getAppContext(), item);
        // A null callback is allowed. Only onPostExecute is called here, never onPreExecute, and
        // it runs on the caller's thread.
        if (callback != null) {
            callback.onPostExecute(item);
        }
    }

    public void remove(TaskCallback<ArrayList<IntentItem>> callback, ArrayList<IntentItem> items) {
        HistoryStore.remove(FileSecureApplication.getAppContext(), items);
        if (callback != null) {
            // The list passed back is the same one that was passed in.
            callback.onPostExecute(items);
        }
    }
}
