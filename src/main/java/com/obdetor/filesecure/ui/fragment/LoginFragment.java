package com.obdetor.filesecure.ui.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obdetor.filesecure.android.lite.intune.R;

import model.FragmentEvent;

import util.UrlResolver;

/**
 * The fragment to do web based login
 */
public class LoginFragment extends BaseObdetorFragment {
    /**
     * The WebView to be used
     */
    private WebView webView;
    /**
     * The webpage loading progressbar
     */
    private ProgressBar progressBar;
    /**
     * The login url
     */
    private String loginUrl;
    /**
     * The Boolean denoting the webpage loading status
     */
    private boolean isLoading;

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.LOGIN_FRAGMENT;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.login_action_bar_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_fragment, null);
        // Initialize the progressBar
        progressBar = (ProgressBar) v.findViewById(R.id.progressBarLoadingPage);
        // Hidden until the first page starts loading.
        progressBar.setVisibility(View.INVISIBLE);
        // Get the WebView from the fragment resource
        webView = (WebView) v.findViewById(R.id.webViewLogin);
        //Set Built in Zoom controls to true for Zoom support
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Enable javascript support for web view
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocusFromTouch();

        CookieManager cookieManager = CookieManager.getInstance();
        // Drops leftover session cookies so each login starts without an old session. Passing null
        // means no completion callback.
        cookieManager.removeSessionCookies(null);

        // Set the WebViewClient for the webView
        webView.setWebViewClient(new LoginWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        String newUA = webView.getSettings().getUserAgentString();
        // Pins the Chrome token. For example, "Chrome/120.0.6099.43 Mobile" becomes
        // "Chrome/115.0.5790.168 Mobile".
        newUA = newUA.replaceAll("(Chrome)([^ ]*)", "Chrome/115.0.5790.168");
        // Removes every "wv" substring. For example, "Android 13; wv)" becomes "Android 13; )".
        newUA = newUA.replaceAll("wv", "");
        webView.getSettings().setUserAgentString(newUA);
        Bundle loginFragmentArgumentBundle = this.getArguments();
        this.loginUrl = loginFragmentArgumentBundle.getString("loginUrl");
        boolean isLoginPageResponsive = loginFragmentArgumentBundle.getBoolean("isLoginPageResponsive");
        // Non-responsive pages start at 100% scale. Responsive pages keep the WebView default.
        if (!isLoginPageResponsive) {
            webView.setInitialScale(100);
        }
        webView.loadUrl(this.loginUrl);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.actionRefresh:
                // Refresh always reloads the original login URL, not the page currently shown.
                webView.loadUrl(this.loginUrl);
                isLoading = false;
                break;
            case android.R.id.home:
                if (callback != null) {
                    callback.onBack(this.getFragmentType());
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    class LoginWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.INVISIBLE);
            if (isLoginSuccessUrl(url)) {
                // Stops loading once the success URL is reached, before control passes to the
                // host.
                view.stopLoading();
                if (callback != null) {
                    callback.onLoginCompleted(LoginFragment.this.getFragmentType());
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, loginUrl, favicon);
            progressBar.setVisibility(View.VISIBLE);
            isLoading = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            isLoading = false;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The page with the certificate error is never loaded. The host gets an SSL_UNVERIFIED
            // error instead.
            handler.cancel();
            LoginFragment.this.notifySslUnverified();
        }
    }

    /**
     * Determine whether or not the user has logged in successfully.
     *
     * @param url The url to evaluate
     * @return True if the url indicates that the user has logged in successfully, false otherwise
     */
    private boolean isLoginSuccessUrl(String url) {
        boolean isSuccess = false;
        // Decoded first so percent-encoded URLs compare as plain text; for example, "%2F" is
        // checked as "/".
        String decodedURL = Uri.decode(url);
        isSuccess = UrlResolver.isLoginSuccessUrl(decodedURL);
        return isSuccess;
    }

    /**
     * Notifies SSLVerification fail error
     */
    private void notifySslUnverified() {
        // Without a callback the error is dropped silently.
        if (callback != null) {
            FragmentEvent fragmentEvent = new FragmentEvent(FragmentEvent.Kind.SSL_UNVERIFIED);
            callback.onError(LoginFragment.this.getFragmentType(), fragmentEvent);
        }
    }
}
