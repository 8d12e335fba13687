/*
 * Builds request-handler URLs on the licence server with Uri.Builder, which percent-encodes each
 * query value, such as a file id containing spaces. The login URL takes the server URL from the
 * caller. The file URL takes both the server URL and the session token from the session registered
 * under the item's storage id. isLoginSuccessUrl is the test that a login page's navigations are
 * matched against.
 */
package util;

import android.net.Uri;

import app.viewer.LicenseServer;
import model.OpenItem;
import model.ServerSession;

/**
 * The licence server's web pages: the login page for an item, the page that ends a login, and
 * the item's file in the HTML viewer.
 */
public final class UrlResolver {
    private UrlResolver() {
    }

    /**
     * The login page; when the login is done the server goes on to a URL with
     * psp_login_status=success.
     */
    public static String getLoginUrl(String serverUrl, OpenItem item) {
        return Uri.parse(serverUrl).buildUpon()
                .appendEncodedPath("PSMobileWebRequestHandler.do")
                .appendQueryParameter("psp_request_type", "12")
                .appendQueryParameter("psp_selected_file_id", item.getFileId())
                .appendQueryParameter("psp_close_after_task", "1")
                .build().toString();
    }

    public static boolean isLoginSuccessUrl(String url) {
        // A plain substring test: both parts may appear anywhere in the URL, in either order.
        return url != null && url.contains("PSMobileWebRequestHandler.do") && url.contains("psp_login_status=success");
    }

    /**
     * Null when the item's session has no session id.
     */
    public static String getFileUrl(OpenItem item) {
        ServerSession session = LicenseServer.getInstance().getByStorageId(item.getStorageId());
        if (session.getSessionId() == null) {
            return null;
        }
        return Uri.parse(session.getServerUrl()).buildUpon()
                .appendEncodedPath("PSMobileWebRequestHandler.do")
                .appendQueryParameter("psp_request_type", "13")
                .appendQueryParameter("psp_session_token", session.getSessionId())
                .appendQueryParameter("psp_selected_file_id", item.getFileId())
                .build().toString();
    }
}
