/*
 * Compares the version from AppStoreStandIn.getLatestVersion with AppInfo.version and, when the
 * store's is higher, shows a long toast naming it. Nothing is shown when the store gives null or a
 * version that is the same or older.
 */
package task;

import android.content.Context;
import android.widget.Toast;

import com.obdetor.filesecure.android.lite.intune.R;
import com.obdetor.filesecure.application.FileSecureApplication;

import a1.AppInfo;
import appstore.AppStoreStandIn;

/**
 * Asks the app store for the app's newest version and tells the user when it is newer than this
 * one.
 */
public class UpdateChecker {

    public void check() {
        String latest = AppStoreStandIn.getLatestVersion();
        if (latest != null && isNewer(latest, AppInfo.version)) {
            Context context = FileSecureApplication.getAppContext();
            Toast.makeText(context, context.getString(R.string.update_available_message, latest), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares dotted version numbers part by part; a missing part counts as 0.
     */
    private static boolean isNewer(String version, String current) {
        // split takes a regex, so the dot is escaped; "1.10" splits into 1 and 10.
        String[] parts = version.split("\\.");
        String[] currentParts = current.split("\\.");
        for (int i = 0; i < Math.max(parts.length, currentParts.length); i++) {
            // Shorter versions are padded with zeros: 2.1 against 2.1.0 is equal, so false, and
            // 2.10 against 2.9 is newer since 10 > 9. A part that is not a whole number makes
            // parseInt throw NumberFormatException out of check.
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
            if (part != currentPart) {
                return part > currentPart;
            }
        }
        // Equal versions are not newer.
        return false;
    }
}
