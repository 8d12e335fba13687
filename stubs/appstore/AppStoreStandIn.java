package appstore;

/**
 * Stands for the app store, which tells an app the newest version that it offers. This machine
 * has no store: the stand-in knows no version unless a test's own call sets one.
 */
public final class AppStoreStandIn {
    private static String latestVersion;

    private AppStoreStandIn() {
    }

    /**
     * For tests only; null takes the version away again.
     */
    public static void setLatestVersion(String version) {
        latestVersion = version;
    }

    /**
     * The newest version in the store, or null.
     */
    public static String getLatestVersion() {
        return latestVersion;
    }
}
