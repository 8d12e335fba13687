/*
 * Tracks the first start with a boolean preference and delivers a deferred link to a single
 * listener.
 */
package data;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import referrer.InstallReferrerStandIn;

/**
 * The app's first start, and the deferred link that the install-referrer service may hold for it.
 */
public class DataManager {
    private static final DataManager INSTANCE = new DataManager();
    private static final String STARTED_KEY = "first_start_done";
    private DataListener listener;

    /**
     * Gets the deferred link on the main thread.
     */
    public interface DataListener {
        void onLinkReceived(Uri dataUri);
    }

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    public boolean isFirstStart(Context context) {
        // True until start has stored the flag, because a missing flag reads as false.
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(STARTED_KEY, false);
    }

    /**
     * Marks the first start done.
     */
    public void start(Context context) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so isFirstStart turns false right away.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(STARTED_KEY, true).apply();
    }

    /**
     * Asks for the deferred link; when there is one, the listener gets it.
     */
    public void requestLink(Context context) {
        // The link is read on the calling thread. When it is null, nothing is posted and the
        // listener is never called.
        final String link = InstallReferrerStandIn.getLink();
        if (link != null) {
            // Posting to the main looper puts delivery on the main thread, whichever thread called
            // this method.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the post runs, not when it was queued, so a
                    // release in between drops the link.
                    if (listener != null) {
                        listener.onLinkReceived(Uri.parse(link));
                    }
                }
            });
        }
    }

    public void release() {
        // Clears the only reference, so links that were posted but have not yet run are dropped.
        listener = null;
    }
}
