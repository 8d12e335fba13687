/*
 * Runs one deletion pass on an AsyncTask worker thread. The caller passes a single list, or null,
 * as the only execute argument.
 */
package z0;

import android.os.AsyncTask;

import com.obdetor.filesecure.application.FileSecureApplication;

import java.io.File;
import java.util.List;

import util.CacheDirectory;

/**
 * Deletes, off the main thread, the stored files of items taken out of the history: the listed
 * files that lie in the app's cache folder, or all that the folder holds for a null list (the
 * history cleared). Files outside the app's cache folder are the user's and stay.
 */
public class DocumentListTask extends AsyncTask<List<File>, Void, Void> {

    @Override
    protected Void doInBackground(List<File>... params) {
        File cacheFolder = new File(CacheDirectory.getDirectory(FileSecureApplication.getAppContext()));
        // Only the first argument is read, so execute must be given at least one argument, even if
        // it is null.
        List<File> files = params[0];
        if (files == null) {
            CacheDirectory.clear(cacheFolder);
        } else {
            for (File file : files) {
                // The trailing separator stops a sibling folder whose name merely starts with the
                // cache folder's name from matching. It also keeps the cache folder itself from
                // being deleted.
                if (file.getPath().startsWith(cacheFolder.getPath() + File.separator)) {
                    CacheDirectory.delete(file);
                }
            }
        }
        return null;
    }
}
