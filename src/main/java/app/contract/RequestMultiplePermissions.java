/*
 * Requests runtime permissions and reports each one's grant state as a map from permission name to
 * Boolean. createIntent packs the names into a request Intent. getSynchronousResult answers
 * without launching when nothing is asked or everything is already granted. parseResult pairs the
 * returned names with their grant codes.
 */
package app.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {
    /**
     * Stateless shared builder used by createIntent; the marker constructor only delegates to the
     * private one.
     */
    public static final RequestMultiplePermissionsCompanion companion = new RequestMultiplePermissionsCompanion(null);

    public static final class RequestMultiplePermissionsCompanion {
        public RequestMultiplePermissionsCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private RequestMultiplePermissionsCompanion() {
        }

        public final Intent createIntent(String[] input) {
            Intrinsics.checkNotNullParameter(input, "input");
            // The names travel under the same permissions extra that parseResult reads back.
            Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            Intrinsics.checkNotNullExpressionValue(putExtra, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
            return putExtra;
        }
    }

    @Override
    public Intent createIntent(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return companion.createIntent(input);
    }

    /**
     * Returns null when at least one permission is still missing, so the request has to be
     * launched; a non-null result makes the launch unnecessary.
     */
    @Override
    public ActivityResultContract.SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
        int allGranted;
        boolean isEmpty;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        if (input.length == 0) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }
        ActivityResultContract.SynchronousResult<Map<String, Boolean>> synchronousResult = null;
        if (isEmpty) {
            return new ActivityResultContract.SynchronousResult<>(MapsKt.emptyMap());
        }
        int length = input.length;
        int index = 0;
        // Stops at the first permission that is not granted. With A granted and B denied, it stops
        // at index 1 with allGranted 0, and null is returned.
        while (true) {
            if (index >= length) {
                allGranted = 1;
                break;
            } else if (ContextCompat.checkSelfPermission(context, input[index]) != PackageManager.PERMISSION_GRANTED) {
                allGranted = 0;
                break;
            } else {
                index++;
            }
        }
        if (allGranted != 0) {
            // Capacity is never below 16. A repeated name collapses into one entry, and every
            // entry maps to true.
            Map map = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16));
            int length2 = input.length;
            for (int j = 0; j < length2; j++) {
                Pair pair = TuplesKt.to(input[j], Boolean.TRUE);
                map.put(pair.getFirst(), pair.getSecond());
            }
            synchronousResult = new ActivityResultContract.SynchronousResult<>(map);
        }
        return synchronousResult;
    }

    @Override
    public Map<String, Boolean> parseResult(int i, Intent intent) {
        // Any result code other than RESULT_OK, or a missing Intent, gives an empty map rather
        // than a set of denials.
        if (i != Activity.RESULT_OK) {
            return MapsKt.emptyMap();
        }
        if (intent == null) {
            return MapsKt.emptyMap();
        }
        String[] strArr = null;
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        // Both the names and the grant codes must be present; if either extra is absent, the
        // result is empty.
        if (!(intArrayExtra == null || stringArrayExtra == null)) {
            strArr = stringArrayExtra;
        }
        if (strArr == null) {
            return MapsKt.emptyMap();
        }
        Collection arrayList = new ArrayList(intArrayExtra.length);
        for (int grantResult : intArrayExtra) {
            arrayList.add(Boolean.valueOf(grantResult == PackageManager.PERMISSION_GRANTED));
        }
        // zip stops at the shorter list, so 3 names with 2 codes drop the third name. toMap keeps
        // the last value for a repeated name.
        return MapsKt.toMap(CollectionsKt.zip(ArraysKt.asList(stringArrayExtra), arrayList));
    }
}
