/*
 * Shows the opened item's file in a WebView with zoom, JavaScript and file access turned on.
 * onCreateView reads the opened item and sends its session id as a JSESSIONID cookie to the
 * license server URL for its client id. It then loads the URL that UrlResolver builds, or reports
 * an error through the callback when there is none. The two nested clients set a page flag on each
 * load and send the page's file inputs to a system image chooser, whose result comes back through
 * onActivityResult to the held filePathCallback. When the fragment is destroyed, the cache
 * directory is cleared.
 */
package com.obdetor.filesecure.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdetor.filesecure.android.lite.intune.R;

import app.viewer.LicenseServer;

import model.FragmentEvent;
import model.OpenItem;

import java.io.File;

import util.CacheDirectory;
import util.UrlResolver;

/**
 * The fragment that shows a file in a WebView
 */
public class HTMLWebViewFragment extends BaseObdetorFragment {
    /**
     * The WebView to be used
     */
    private WebView webView;

    /**
     * Pending answer for a page file input. It is non-null only between onShowFileChooser and the
     * matching result, and each one is answered at most once.
     */
    private ValueCallback<Uri[]> filePathCallback = null;

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.HTML_FRAGMENT;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No chooser is pending, so a stray result is ignored.
        if (filePathCallback == null) {
            return;
        }
        // parseResult gives null when the chooser did not return OK, which tells the page that no
        // file was picked.
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        // Cleared so a later result cannot answer the same callback twice.
        filePathCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.html_web_view_fragment, null);
        // Get the WebView from the fragment resource
        webView = (WebView) v.findViewById(R.id.webViewHTML);
        //Set Built in Zoom controls to true for Zoom support
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);

        //Allow file access
        webView.getSettings().setAllowFileAccess(true);
        webView.requestFocusFromTouch();

        // Set the WebViewClient for the webView
        webView.setWebViewClient(new HTMLWebViewClient());
        // This client handles file inputs on the loaded pages.
        webView.setWebChromeClient(new ObdetorWebChromeClient());

        // Enable javascript support for web view
        webView.getSettings().setJavaScriptEnabled(true);

        // Every "wv" in the default user agent is removed and a suffix is added. For example,
        // "Mozilla/5.0 (Linux; Android; wv)" becomes "Mozilla/5.0 (Linux; Android; )
        // AppLite-Android".
        String newUA = webView.getSettings().getUserAgentString();
        newUA = newUA.replaceAll("wv", "");
        newUA = newUA + " AppLite-Android";
        webView.getSettings().setUserAgentString(newUA);

        // Pass the session cookie to the server
        OpenItem item = this.getOpenedItem();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // An opened item is required here; getOpenedItem gives null until a reader listener is
        // set.
        String clientId = item.getClientId();
        // The cookie is scoped to the license server URL looked up by the item's client id, so
        // requests to that server carry the item's session.
        cookieManager.setCookie(LicenseServer.getInstance().getServerInfo(clientId).getUrl(),
                "JSESSIONID=" + item.getSessionId());

        String urlString = UrlResolver.getFileUrl(item);
        // A null URL is reported as an ERROR event and nothing is loaded. This needs
        // setFragmentCallback to have run, because callback is used without a null check.
        if (urlString == null) {
            FragmentEvent fragmentEvent = new FragmentEvent(FragmentEvent.Kind.ERROR);
            this.callback.onError(getFragmentType(), fragmentEvent);
        } else {
            webView.loadUrl(urlString);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the cache directory path to CacheDirectory.clear when the fragment is destroyed.
        CacheDirectory.clear(new File(CacheDirectory.getPath()));
    }

    class HTMLWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            // Same script as in onPageStarted, so the flag is set again once the page has fully
            // loaded.
            webView.loadUrl("javascript:(function() { " +
                    "window.autosubmit=true;" +
                    "})()");
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs a javascript: URL in the current page that sets window.autosubmit to true.
            webView.loadUrl("javascript:(function() { " +
                    "window.autosubmit=true;" +
                    "})()");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    class ObdetorWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The base result is discarded; this override handles every chooser request itself.
            super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            // A chooser that is still pending is answered with null first, so its page input is
            // not left waiting when a new request replaces it.
            if (HTMLWebViewFragment.this.filePathCallback != null) {
                HTMLWebViewFragment.this.filePathCallback.onReceiveValue(null);
            }
            HTMLWebViewFragment.this.filePathCallback = filePathCallback;
            Intent chooseFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
            chooseFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Only images are offered, whatever the page's fileChooserParams ask for.
            chooseFileIntent.setType("image/*");
            // Request code 1. onActivityResult above ignores the request code and delivers any result to the
            // held callback.
            HTMLWebViewFragment.this.startActivityForResult(Intent.createChooser(chooseFileIntent, "File Browser"), 1);
            // True tells the WebView the callback will be answered, either by onActivityResult or
            // with null by the next chooser request.
            return true;
        }
    }
}
