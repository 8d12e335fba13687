/*
 * Sets a screen's title and up button together: configure and resetToolbar give the app name with
 * no up button, and setupToolbar gives a given title with the up button. Only the platform
 * ActionBar is used, so a screen without one still gets its title set but no up button change.
 */
package util;

import android.app.ActionBar;
import android.app.Activity;

import com.obdetor.filesecure.android.lite.intune.R;

/**
 * Title and action bar of the app's screens.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /**
     * Gives a screen its start state: the app's title, no up button.
     */
    public static void configure(Activity activity) {
        resetToolbar(activity);
    }

    public static void setTitle(Activity activity, String title) {
        activity.setTitle(title);
    }

    public static void resetTitle(Activity activity) {
        activity.setTitle(R.string.app_name);
    }

    /**
     * Shows the title and the up button of a screen opened over the list.
     */
    public static void setupToolbar(Activity activity, String title) {
        setTitle(activity, title);
        setHomeAsUp(activity, true);
    }

    public static void resetToolbar(Activity activity) {
        resetTitle(activity);
        setHomeAsUp(activity, false);
    }

    private static void setHomeAsUp(Activity activity, boolean enabled) {
        // getActionBar is null when the screen's theme has no platform action bar, and the up
        // setting is then skipped.
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }
}
