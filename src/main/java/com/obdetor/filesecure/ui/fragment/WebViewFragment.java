package com.obdetor.filesecure.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.obdetor.filesecure.android.lite.intune.R;

import util.ActivityUtils;

/**
 * The fragment class for showing external URLs through WebView
 */
public class WebViewFragment extends Fragment {
    /**
     * The WebView to be used
     */
    private WebView webView;
    /**
     * The progressBar to be shown when the page is loading
     */
    private ProgressBar progressBar;
    /**
     * The URL string
     */
    private String url = "https://license.company.example/licensing/privacy.html";

    /**
     * Uses the default URL, unless the arguments that the other constructor set are handed back
     * when the fragment is recreated.
     */
    public WebViewFragment() {
    }

    public WebViewFragment(String url) {
        this.url = url;
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        setArguments(arguments);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every menu item so none of the host's actions show over the page.
        menu.clear();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        // Empty title; the page itself identifies what is shown.
        ActivityUtils.setupToolbar(getActivity(), "");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.webview_fragment, null);
        // Initialize the progressBar
        progressBar = (ProgressBar) v.findViewById(R.id.progressBarLoadingPage);
        progressBar.setVisibility(View.INVISIBLE);
        // Get the WebView from the fragment resource
        webView = (WebView) v.findViewById(R.id.webView);
        //Set Built in Zoom controls to true for Zoom support
        webView.getSettings().setBuiltInZoomControls(true);
        // Enable javascript support for web view
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocusFromTouch();
        // Set the WebViewClient for the webView
        webView.setWebViewClient(new ObdetorWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // With the wide viewport, the page is laid out at its own viewport width but first shown
        // at 100%.
        webView.setInitialScale(100);
        webView.getSettings().setUseWideViewPort(true);

        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
        webView.loadUrl(url);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the toolbar that setupToolbar changed in onResume.
        ActivityUtils.resetToolbar(getActivity());
    }

    class ObdetorWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, WebViewFragment.this.url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
