/*
 * Runs history deletions as AsyncTasks. The callback's onPreExecute runs before the work, the
 * store change runs on a background thread, and onPostExecute receives the result afterwards.
 */
package f1;

import android.os.AsyncTask;

import com.obdetor.filesecure.application.FileSecureApplication;

import java.util.ArrayList;

import model.IntentItem;
import util.HistoryStore;

/**
 * Changes the history off the main thread, then calls back on it.
 */
public class TaskRunner {
    private static final TaskRunner INSTANCE = new TaskRunner();

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the items out of the history; the callback gets them.
     */
    public void deleteItems(TaskCallback<ArrayList<IntentItem>> callback, final ArrayList<IntentItem> items) {
        // AsyncTask calls onPreExecute on the thread that calls execute, so this method must be
        // called from the main thread for the callback to run there.
        new HistoryTask<ArrayList<IntentItem>>(callback) {
            @Override
            protected ArrayList<IntentItem> doInBackground(Void... params) {
                HistoryStore.remove(FileSecureApplication.getAppContext(), items);
                // Returns the same list, so the callback gets exactly the items that were removed.
                return items;
            }
        }.execute();
    }

    public void clearAll(TaskCallback<Void> callback) {
        new HistoryTask<Void>(callback) {
            @Override
            protected Void doInBackground(Void... params) {
                HistoryStore.clear(FileSecureApplication.getAppContext());
                // Void allows only null, so clearAll's callback always receives null.
                return null;
            }
        }.execute();
    }

    /**
     * Hands the main-thread steps of the task to its callback.
     */
    private abstract static class HistoryTask<T> extends AsyncTask<Void, Void, T> {
        /**
         * Never null-checked, so both methods need a non-null callback.
         */
        private final TaskCallback<T> callback;

        HistoryTask(TaskCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            callback.onPreExecute();
        }

        @Override
        protected void onPostExecute(T result) {
            callback.onPostExecute(result);
        }
    }
}
