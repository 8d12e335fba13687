/*
 * Covers the one permission, READ_EXTERNAL_STORAGE, that reading files needs: hasPermissions
 * checks it without any UI, and requestPermissions asks the user, through the activity, for
 * whatever is not yet granted. The answer reaches the activity's onRequestPermissionsResult with
 * request code 1.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.obdetor.filesecure.application.FileSecureApplication;

import java.util.ArrayList;
import java.util.List;

import app.contract.RequestMultiplePermissions;

/**
 * The storage permission that reading files needs.
 */
public final class PermissionUtils {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int REQUEST_CODE = 1;

    private PermissionUtils() {
    }

    /**
     * True when every permission is granted, which is when the contract has a result at once.
     */
    public static boolean hasPermissions() {
        // A null synchronous result is read as not granted; a new contract is made on each call.
        return new RequestMultiplePermissions()
                .getSynchronousResult(FileSecureApplication.getAppContext(), PERMISSIONS) != null;
    }

    /**
     * Asks the platform for the permissions that are missing.
     */
    public static void requestPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // Only the permissions still missing are collected, so granted ones are not asked for
            // again.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // REQUEST_CODE lets the activity tell this answer apart from its other permission
        // requests.
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }
}
