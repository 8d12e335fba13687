/*
 * Hook initialized with the Application and attached to individual activities.
 */
package app.viewer;

import android.app.Activity;
import android.app.Application;

public interface ApplicationHook {
    boolean isInitialized();

    void initialize(Application application);

    void attach(Activity activity);
}
