/*
 * Fetches strings through the application context held by FileSecureApplication.
 */
package util;

import com.obdetor.filesecure.application.FileSecureApplication;

/**
 * Reads string resources without a context at hand.
 */
public final class StringResources {
    private StringResources() {
    }

    public static String getString(int resId) {
        return FileSecureApplication.getAppContext().getString(resId);
    }
}
