/*
 * Holds this build's version string as a constant; the private constructor means the class is
 * never instantiated.
 */
package a1;

/**
 * Facts about this build of the app.
 */
public final class AppInfo {
    /**
     * The app's version, shown in the menu and compared with the newest one in the store.
     */
    public static final String version = "1.0";

    private AppInfo() {
    }
}
