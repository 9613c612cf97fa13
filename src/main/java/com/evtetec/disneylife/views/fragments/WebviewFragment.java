/*
 * Loads one URL into a WebView with JavaScript, DOM storage and database storage turned on. A
 * progress indicator shows until the page becomes visible, finishes or fails. Callers pass the URL
 * and header title through setUrl before the view is created, and both survive recreation through
 * the saved instance state. Links are routed by scheme: mailto and tel open an external app, and
 * everything else loads in the same WebView. The back key walks the WebView's history before the
 * host handles it.
 */
package com.evtetec.disneylife.views.fragments;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.utils.Log;

import roboguice.inject.InjectView;

/*
This fragment is a generic web page loader.
 */
public class WebviewFragment extends BaseAnalyticsFragment {

    private static final String TAG = WebviewFragment.class.getSimpleName();

    @InjectView(R.id.webview)
    private WebView _webview;

    /**
     * Set by setUrl or restored in onCreate; onViewCreated loads it as is.
     */
    private String _url;
    private String _pageName;

    private static final String STATE_URL = "url";
    private static final String STATE_PAGE_NAME = "pageName";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because of the null check, a URL set by setUrl takes precedence over the saved one.
        // Saved state fills the fields only when they are empty, as after recreation.
        if (savedInstanceState != null && _url == null) {
            _url = savedInstanceState.getString(STATE_URL);
            _pageName = savedInstanceState.getString(STATE_PAGE_NAME);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_URL, _url);
        outState.putString(STATE_PAGE_NAME, _pageName);
    }

    /**
     * Catches ActivityNotFoundException, so a link with no installed handler is logged and ignored
     * instead of crashing.
     */
    private void startExternal(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "no activity for " + intent.getData());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.frag_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        _webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                Log.d(TAG, "onPageCommitVisible");
                // Several callbacks hide the indicator; whichever arrives first removes it, and
                // later calls repeat the hide.
                hideProgressIndicator();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished");
                hideProgressIndicator();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d(TAG, "onReceivedError");
                hideProgressIndicator();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Log.d(TAG, "onReceivedHttpError");
                hideProgressIndicator();
            }

            // Older string-based overload. Returning true stops the WebView from loading the URL
            // itself, since every branch handles it, including plain links loaded into this
            // WebView through loadUrl.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    //handle links that go to different apps
                    startExternal(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                } else if (url.startsWith("tel:")) {
                    //handle links that go to different apps
                    startExternal(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } else {
                    //handle links like href="/"
                    view.loadUrl(url);
                }
                return true;
            }
            // Request-based overload used from API 24. Same routing as the string version, with
            // the Uri taken from the request.
            @TargetApi(24)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final Uri uri = request.getUrl();
                if (uri.toString().startsWith("mailto:")) {
                    //handle links that go to different apps
                    startExternal(new Intent(Intent.ACTION_SENDTO, uri));
                } else if (uri.toString().startsWith("tel:")) {
                    //handle links that go to different apps
                    startExternal(new Intent(Intent.ACTION_DIAL, uri));
                } else {
                    //handle links like href="/"
                    view.loadUrl(uri.toString());
                }
                return true;
            }
        });

        //make sure JS is enabled so all the information on the pages load correctly
        WebSettings settings = _webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // Shown before loadUrl; the client callbacks above hide it.
        showProgressIndicator();
        String url = _url;
        Log.d(TAG, "loadUrl " + url);
        _webview.loadUrl(url);
    }

    @Override
    public boolean handleBackPressed() {
        //send the back to the web page. so if you have history, go back to that page
        if (_webview.canGoBack()) {
            _webview.goBack();
            return true;
        }
        // Returning false lets the host apply its usual back behaviour when there is no web
        // history.
        return false;
    }

    /**
     * Must be called before onViewCreated, which loads the URL once. A later call changes only the
     * saved state and the header.
     */
    public void setUrl(String url, String pageName) {
        _url = url;
        _pageName = pageName;
    }

    @Override
    protected String getHeaderName() {
        // Page name from setUrl or saved state; null if neither set it.
        return _pageName;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
