/*
 * Contract that launches a caller-built Intent unchanged and wraps the returned result code and
 * data Intent in an ActivityResult without inspecting them. The companion object carries no
 * members.
 */
package app.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {
    public static final StartActivityCompanion companion = new StartActivityCompanion(null);

    public static final class StartActivityCompanion {
        public StartActivityCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private StartActivityCompanion() {
        }
    }

    @Override
    public Intent createIntent(Context context, Intent input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return input;
    }

    @Override
    public ActivityResult parseResult(int i, Intent intent) {
        // Every result code, including a cancel, and a null Intent are wrapped as they are.
        return new ActivityResult(i, intent);
    }
}
