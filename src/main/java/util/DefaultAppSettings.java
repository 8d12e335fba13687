/*
 * Reads and clears the default-app choices that the PackageManager holds for this app. Both
 * methods take the package name from the given context, so they act only on this app's own
 * preferred activities.
 */
package util;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether this app was chosen to open some content by default, through the platform's
 * PackageManager, and clearing that choice.
 */
public final class DefaultAppSettings {
    private DefaultAppSettings() {
    }

    public static boolean isDefaultSet(Context context) {
        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> activities = new ArrayList<>();
        // The call fills both lists. Only the component list is read: any entry in it means that
        // at least one default points at this package.
        context.getPackageManager().getPreferredActivities(filters, activities, context.getPackageName());
        return !activities.isEmpty();
    }

    public static void clearDefaults(Context context) {
        context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());
    }
}
