/*
 * One static field holds the link for all callers until a test resets it.
 */
package referrer;

/**
 * Stands for the install-referrer (attribution) service, which on a first start hands over the
 * deferred link that led the user to install the app. This machine has no such service: the
 * stand-in holds no link unless a test's own call sets one.
 */
public final class InstallReferrerStandIn {
    private static String link;

    private InstallReferrerStandIn() {
    }

    /**
     * For tests only; null takes the link away again.
     */
    public static void setLink(String deferredLink) {
        link = deferredLink;
    }

    /**
     * The deferred link, or null.
     */
    public static String getLink() {
        return link;
    }
}
