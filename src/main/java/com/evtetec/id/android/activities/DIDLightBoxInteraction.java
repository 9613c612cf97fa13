/*
 * Owns one lazily built web view for the sign-in page and relays its events. Page start, progress
 * and finish go as messages to whichever state handler is attached; results the page posts through
 * the JavaScript bridge go, on the main thread, to the attached listener once the page's origin
 * matches the configured base URL. Handler and listener change as sign-in activities come and go,
 * while the web view and last loaded URL persist until cleanUp.
 */
package com.evtetec.id.android.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtetec.id.android.DIDGuest;
import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDRequest;
import com.evtetec.id.android.DIDSession;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDUtils;

/**
 * The sign-in page: a web view on the service's page and the bridge through which the page posts
 * its results (window.DIDLightBox.sendResponse(resultCode, data)). One instance is cached and
 * reused by each sign-in activity.
 */
public class DIDLightBoxInteraction implements DIDLightBoxSynchronization, DIDLightBoxInteractionStatus {

    private static final String TAG = DIDLightBoxInteraction.class.getSimpleName();
    public static final String BRIDGE_NAME = "DIDLightBox";

    /** Receives the page's results on the main thread. */
    interface ResultListener {
        void onLightBoxResult(int resultCode, String data);
    }

    /**
     * The web view is built on this wrapper so its base context can be switched to a new activity
     * without rebuilding the view.
     */
    private final MutableContextWrapper contextWrapper;
    /**
     * Bridge calls arrive on a WebView thread, not the main thread, so results are posted through
     * this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private DIDWebViewStateHandler stateHandler;
    private ResultListener resultListener;
    private String loadedUrl;
    /**
     * False from each page start until that page finishes; read through isPageLoaded.
     */
    private boolean pageLoaded;

    public DIDLightBoxInteraction(Context context) {
        contextWrapper = new MutableContextWrapper(context);
    }

    public void updateContext(Context context) {
        contextWrapper.setBaseContext(context);
    }

    void setStateHandler(DIDWebViewStateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebView getWebView() {
        // Built once and reused; the bridge is registered under BRIDGE_NAME so the page's script
        // can call sendResponse.
        if (webView == null) {
            webView = new WebView(contextWrapper);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.addJavascriptInterface(this, BRIDGE_NAME);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    pageLoaded = false;
                    sendState(DIDWebViewStateHandler.MSG_START_PROGRESS, 0);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    pageLoaded = true;
                    sendState(DIDWebViewStateHandler.MSG_RESET_PROGRESS, 0);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Progress runs from 0 to 100 and reaches the handler as arg1.
                    sendState(DIDWebViewStateHandler.MSG_ON_PROGRESS, newProgress);
                }
            });
        }
        return webView;
    }

    private void sendState(int what, int arg) {
        // With no handler attached, between activities or after cleanUp, page events are dropped.
        if (stateHandler != null) {
            stateHandler.obtainMessage(what, arg, 0).sendToTarget();
        }
    }

    /**
     * Opens the page's flow for the request: registration for a registration request, else
     * login. The client, environment, language, style sheet and the request's data go along.
     */
    void loadRequest(DIDRequest request) {
        // Example: a request whose code is REQUEST_REGISTRATION gives flow=register; a null
        // request or any other code gives flow=login and no requestData. The builder encodes each
        // value.
        Uri.Builder builder = Uri.parse(DIDSessionConfig.getLightBoxBaseURL()).buildUpon()
                .appendQueryParameter("clientId", DIDSessionConfig.getClientId())
                .appendQueryParameter("env", DIDSessionConfig.getEnv())
                .appendQueryParameter("lang", DIDSessionConfig.getLanguagePreference())
                .appendQueryParameter("flow", request != null && request.getRequestCode() == DIDSession.REQUEST_REGISTRATION
                        ? "register" : "login");
        if (!DIDUtils.isNullOrEmpty(DIDSessionConfig.getCssOverrideUrl())) {
            builder.appendQueryParameter("cssOverrideUrl", DIDSessionConfig.getCssOverrideUrl());
        }
        if (request != null && !DIDUtils.isNullOrEmpty(request.getRequestData())) {
            builder.appendQueryParameter("requestData", request.getRequestData());
        }
        // Kept so triggerWebViewLoad can reload the same page after a sign-in made elsewhere.
        loadedUrl = builder.build().toString();
        getWebView().loadUrl(loadedUrl);
    }

    public void triggerWebViewLoad() {
        if (loadedUrl != null) {
            getWebView().loadUrl(loadedUrl);
        }
    }

    /**
     * Called by the page with a result code (constants.DIDResponseCode) and its data (the guest's
     * JSON for sign-in results, a message for errors).
     */
    @JavascriptInterface
    public void sendResponse(final int resultCode, final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, where the web view may be read; the result is dropped
                // if the page was cleaned up or now shows another origin.
                if (webView == null || !isLightBoxOrigin(webView.getUrl())) {
                    DIDLogger.w(TAG, "Result " + resultCode + " from another page ignored");
                    return;
                }
                if (resultListener != null) {
                    resultListener.onLightBoxResult(resultCode, data);
                } else {
                    DIDLogger.w(TAG, "No sign-in activity for result " + resultCode);
                }
            }
        });
    }

    private boolean isLightBoxOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(DIDSessionConfig.getLightBoxBaseURL());
        // Only scheme, host and port are compared, the first two ignoring case; the path is
        // ignored. Uri.getPort gives -1 when no port is written, so a page at port 443 does not
        // match a base URL that omits its port.
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getPort() == base.getPort();
    }

    @Override
    public void handleNativeSynchronization() {
        reloadWithGuest();
    }

    @Override
    public void handleSocialSynchronization() {
        reloadWithGuest();
    }

    private void reloadWithGuest() {
        // Reloads only if a page exists and the guest is logged in; before any loadRequest the
        // reload does nothing.
        if (webView != null && DIDGuest.getInstance().isLoggedIn()) {
            triggerWebViewLoad();
        }
    }

    @Override
    public void prepareToDisplayNextPage() {
        sendState(DIDWebViewStateHandler.MSG_SHOW_TOP_WEB_VIEW, 0);
    }

    @Override
    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public void cleanUp() {
        if (webView != null) {
            // Detached before destroy; afterwards getWebView builds a fresh view and
            // triggerWebViewLoad does nothing until the next loadRequest.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        stateHandler = null;
        resultListener = null;
        loadedUrl = null;
    }
}
