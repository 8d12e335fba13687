/*
 * Shows a license server page for the opened item in a WebView. buildRarUrl looks up the server
 * info by the item's client id and copies the server URL's scheme, authority and path. It then
 * appends a handler path carrying the server session id, plus query parameters for the request,
 * the session token and the item's file id and name. onCreateView sets up zoom, JavaScript and the
 * user agent, builds that URL into rarUrl and loads it. The nested client shows the progress bar
 * while a page loads and hides it when loading finishes.
 */
package com.obdetor.filesecure.ui.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obdetor.filesecure.android.lite.intune.R;

import app.viewer.LicenseServer;

import model.OpenItem;

/**
 * The fragment that shows the RAR page
 */
public class RARFragment extends BaseObdetorFragment {
    /**
     * The WebView to be used
     */
    private WebView webView;
    /**
     * The RAR page loading progressbar
     */
    private ProgressBar progressBar;
    /**
     * The RAR url
     */
    private String rarUrl;

    /**
     * Builds the RAR Url
     *
     * @return The RAR Url
     */
    private String buildRarUrl() {
        // Requires an opened item. The session id used below comes from the server info, not from
        // the item.
        OpenItem item = getOpenedItem();
        String clientId = item.getClientId();
        String httpSessionId = LicenseServer.getInstance().getServerInfo(clientId).getSessionId();
        // Both lookups use the same client id, so server info must exist for it.
        Uri licenseServerUri = Uri.parse(LicenseServer.getInstance().getServerInfo(clientId).getUrl());

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(licenseServerUri.getScheme());
        // The authority and each path segment are copied in encoded form, so escapes in the server
        // URL are kept as they are.
        uriBuilder.encodedAuthority(licenseServerUri.getAuthority());
        for (String pathToken : licenseServerUri.getPathSegments()) {
            uriBuilder.appendEncodedPath(pathToken);
        }

        // The session id goes into a ";jsessionid=" path parameter and is also sent as
        // psp_session_token below. For example, session S gives
        // "PSMobileWebRequestHandler.do;jsessionid=S".
        String licenseServicePath = String.format("%s;%s=%s", "/PSMobileWebRequestHandler.do", "jsessionid", httpSessionId);
        uriBuilder.appendEncodedPath(licenseServicePath);
        // Query parameters appear in this order, for example
        // "?psp_request_type=14&psp_repository_filter=2&psp_close_after_task=1&psp_display_logout=1&psp_session_token=S&...".
        uriBuilder.appendQueryParameter("psp_request_type", String.valueOf(14));
        uriBuilder.appendQueryParameter("psp_repository_filter", String.valueOf(2));
        uriBuilder.appendQueryParameter("psp_close_after_task", String.valueOf(1));
        uriBuilder.appendQueryParameter("psp_display_logout", String.valueOf(1));
        uriBuilder.appendQueryParameter("psp_session_token", httpSessionId);

        String fileId = item.getFileId();
        String fileName = item.getFileName();
        // appendQueryParameter encodes each value, so a name such as "a b.pdf" is sent as
        // "a%20b.pdf".
        uriBuilder.appendQueryParameter("psp_selected_file_id", fileId);
        uriBuilder.appendQueryParameter("psp_selected_file_name", fileName);
        String requestRightsDetailsUrl = uriBuilder.build().toString();
        return requestRightsDetailsUrl;
    }

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.RAR_FRAGMENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rar_fragment, null);
        // Get the WebView from the fragment resource
        webView = (WebView) v.findViewById(R.id.webViewRAR);
        // Initialize the progressBar
        progressBar = (ProgressBar) v.findViewById(R.id.progressBarLoadingPageRAR);
        // Shown at once, since loading starts before the view is returned.
        progressBar.setVisibility(View.VISIBLE);

        //Set Built in Zoom controls to true for Zoom support
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Set the WebViewClient for the webView
        webView.setWebViewClient(new RARWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // Enable javascript support for web view
        webView.getSettings().setJavaScriptEnabled(true);

        // Each "wv" is stripped from the user agent and " AppLite-Android" is appended, the same
        // way as in HTMLWebViewFragment.
        String newUA = webView.getSettings().getUserAgentString();
        newUA = newUA.replaceAll("wv", "");
        newUA = newUA + " AppLite-Android";
        webView.getSettings().setUserAgentString(newUA);

        // Built once each time the view is created, and kept in rarUrl for onPageStarted.
        rarUrl = buildRarUrl();
        webView.loadUrl(rarUrl);
        return v;
    }

    class RARWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden after each page finishes, including pages reached by navigating inside the
            // WebView.
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, rarUrl, favicon);
            // Shown again at the start of every page load.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
