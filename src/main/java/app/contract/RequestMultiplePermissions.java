package app.contract;

import android.content.Context;
import android.content.Intent;

import d3.f_2;

import e3.d_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import x2.e_2;
import x2.g_2;

import y2.a0_2;
import y2.k_2;

/**
 * Maps each requested permission name to whether it was granted.
 */
public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {
    public static final RequestMultiplePermissionsCompanion companion = new RequestMultiplePermissionsCompanion(null);

    public static final class RequestMultiplePermissionsCompanion {
        public RequestMultiplePermissionsCompanion(d3.d_2 marker) {
            this();
        }

        private RequestMultiplePermissionsCompanion() {
        }

        public final Intent createIntent(String[] input) {
            f_2.e(input, "input");
            // Action and extra keys are the AndroidX activity-result ones; parseResult reads the
            // same permissions key back.
            Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            f_2.d(putExtra, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
            return putExtra;
        }
    }

    @Override
    public Intent createIntent(Context context, String[] input) {
        f_2.e(context, "context");
        f_2.e(input, "input");
        return companion.createIntent(input);
    }

    @Override
    public ActivityResultContract.SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
        int allGranted;
        boolean isEmpty;
        f_2.e(context, "context");
        f_2.e(input, "input");
        // Empty input answers at once with an empty map, without building an intent.
        if (input.length == 0) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }
        ActivityResultContract.SynchronousResult<Map<String, Boolean>> synchronousResult = null;
        if (isEmpty) {
            return new ActivityResultContract.SynchronousResult<>(a0_2.d());
        }
        int length = input.length;
        int index = 0;
        // The scan stops at the first permission whose check result is not 0.
        while (true) {
            if (index >= length) {
                allGranted = 1;
                break;
            } else if (androidx.core.content.a_2.a(context, input[index]) != 0) {
                allGranted = 0;
                break;
            } else {
                index++;
            }
        }
        // A synchronous result exists only when every check returned 0; otherwise null is
        // returned.
        if (allGranted != 0) {
            Map map = new LinkedHashMap(d_2.a(a0_2.a(input.length), 16));
            int length2 = input.length;
            // Every name maps to TRUE; a duplicate name collapses into one entry, and order
            // follows the input.
            for (int j = 0; j < length2; j++) {
                e_2 pair = g_2.a(input[j], Boolean.TRUE);
                map.put(pair.c(), pair.d());
            }
            synchronousResult = new ActivityResultContract.SynchronousResult<>(map);
        }
        return synchronousResult;
    }

    @Override
    public Map<String, Boolean> parseResult(int i, Intent intent) {
        // Any result code other than -1 (RESULT_OK) gives an empty map, as does a null intent.
        if (i != -1) {
            return a0_2.d();
        }
        if (intent == null) {
            return a0_2.d();
        }
        String[] strArr = null;
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        // Both the names and the results extras must be present, or the result is empty.
        if (!(intArrayExtra == null || stringArrayExtra == null)) {
            strArr = stringArrayExtra;
        }
        if (strArr == null) {
            return a0_2.d();
        }
        Collection arrayList = new ArrayList(intArrayExtra.length);
        for (int grantResult : intArrayExtra) {
            // Grant result 0 (PERMISSION_GRANTED) counts as granted; any other value counts as
            // denied.
            arrayList.add(Boolean.valueOf(grantResult == 0));
        }
        return a0_2.g(k_2.q(y2.e_2.f(stringArrayExtra), arrayList));
    }
}
