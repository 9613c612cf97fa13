/*
 * Hosts the cached sign-in page and turns each result code the page posts into a session response.
 * onCreate wires the page to a new state handler, web view group and progress display, makes
 * itself the result listener and loads the request. Login, re-authentication, close, back and
 * error codes go to the delegate and finish the activity; profile and opt-in codes are sent while
 * the page stays open.
 */
package com.evtetec.id.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evtetec.id.android.DIDAuthenticatorUtils;
import com.evtetec.id.android.DIDException;
import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDRequest;
import com.evtetec.id.android.DIDResponse;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDSessionDelegateManager;
import com.evtetec.id.android.DIDUtils;
import com.evtetec.id.android.R;
import com.evtetec.id.android.constants.DIDResponseCode;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategy;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategyFactory;

/**
 * The sign-in page's activity ("LightBox"): it shows the service's web page for the request and
 * turns the page's results into the session's results. A guest the page signs in, creates,
 * updates or re-authenticates is stored; login, re-authentication, close and errors end the
 * activity.
 */
public class DIDLightBoxActivity extends FragmentActivity implements DIDLightBoxInteraction.ResultListener {

    private static final String TAG = DIDLightBoxActivity.class.getSimpleName();

    private DIDRequest request;
    private DIDLightBoxInteraction interaction;
    private DIDWebViewStateHandler stateHandler;

    /**
     * The last activity wired to the shared page; a new activity's onCreate can run before the old
     * one's onDestroy, so onDestroy checks against it.
     */
    private static DIDLightBoxActivity activeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the window and layout are built with
        // this theme.
        if (DIDSessionConfig.isStatusBarHidden()) {
            setTheme(R.style.DisneyIDTheme_NoStatusBar);
        }
        super.onCreate(savedInstanceState);
        // May be null when the extra is missing; loadRequest then opens the login flow.
        request = getIntent().getParcelableExtra(DIDSocialRegistrationActivity.REQUEST_EXTRA_NAME);
        setContentView(R.layout.did_activity_layout);

        DIDWebViewGroup webViewGroup = new DIDWebViewGroup((FrameLayout) findViewById(R.id.did_webview_group));
        interaction = DIDLightBoxInteractionLifecycle.getInstance().getCachedLightBoxInteraction(this);
        stateHandler = new DIDWebViewStateHandler(this);
        stateHandler.setLightBoxInteraction(interaction);
        stateHandler.setWebViewGroup(webViewGroup);
        stateHandler.setProgressTracking(new DIDProgressDisplay(this));
        interaction.setStateHandler(stateHandler);
        interaction.setResultListener(this);
        activeActivity = this;

        // The cached page may still sit in an earlier sign-in activity that is not destroyed yet.
        WebView webView = interaction.getWebView();
        // A View can have only one parent, so the page is detached before the restore message is
        // sent to this activity's handler.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        stateHandler.sendEmptyMessage(DIDWebViewStateHandler.MSG_RESTORE_WEB_VIEW);
        interaction.loadRequest(request);
    }

    @Override
    public void onLightBoxResult(int resultCode, String data) {
        DIDLogger.d(TAG, "Result from the page: " + resultCode);
        switch (resultCode) {
            // The guest is stored before the delegate is told; these responses carry only the code
            // and the request, not the page's data.
            case DIDResponseCode.RESULT_LOGGED_IN:   // logged in
            case DIDResponseCode.RESULT_REAUTH:  // re-authenticated
                storeGuest(data);
                finishWithResult(new DIDResponse(resultCode, request));
                break;
            // Stored and sent with the page's data, but the activity is not finished.
            case DIDResponseCode.RESULT_PROFILE_CREATE:  // profile created
            case DIDResponseCode.RESULT_PROFILE_UPDATE:  // profile updated
                storeGuest(data);
                sendResponse(new DIDResponse(resultCode, request), data);
                break;
            case DIDResponseCode.RESULT_OPT_IN:  // opt-in
                sendResponse(new DIDResponse(resultCode, request), data);
                break;
            case DIDResponseCode.RESULT_CANCELED:   // closed
                finishWithResult(new DIDResponse(resultCode, request));
                break;
            default:
                // Codes 7 and -1 through -15 finish with an error made from the page's message;
                // other unknown codes are only logged and the page stays open.
                if (resultCode == 7 || (resultCode < 0 && resultCode >= -15)) {
                    finishWithResult(new DIDResponse(resultCode, request, new DIDException(data)));
                } else {
                    DIDLogger.d(TAG, "Unsupported result from the page: " + resultCode);
                }
        }
    }

    private void storeGuest(String guest) {
        // Results without guest JSON leave storage untouched.
        if (DIDUtils.isNullOrEmpty(guest)) {
            return;
        }
        // Storage is chosen per SSO namespace; the guest JSON is written first, then new
        // authenticator data.
        DIDGuestDataStorageStrategy storage = DIDGuestDataStorageStrategyFactory.getGuestDataStorageStrategy(this,
                DIDSessionConfig.getSSONamespace());
        storage.setGuestData(guest);
        storage.setData(this, DIDAuthenticatorUtils.createAuthenticatorData());
    }

    private void sendResponse(DIDResponse response, String data) {
        response.setResponseData(data);
        DIDSessionDelegateManager.getInstance().sendResponse(this, response);
    }

    private void finishWithResult(DIDResponse response) {
        interaction.prepareToDisplayNextPage();
        DIDSessionDelegateManager.getInstance().sendResponse(this, response);
        // The caller gets the same code, with the launching intent as data.
        setResult(response.getResponseCode(), getIntent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back counts as the page's close result, so the delegate learns of the cancel.
        finishWithResult(new DIDResponse(DIDResponseCode.RESULT_CANCELED, request));
    }

    @Override
    protected void onDestroy() {
        // Only the still-registered activity unhooks the page; otherwise an older activity would
        // cut off the one that took over.
        if (activeActivity == this) {
            activeActivity = null;
            interaction.setResultListener(null);
            interaction.setStateHandler(null);
        }
        if (stateHandler != null) {
            // Drops pending messages so none reach this destroyed activity.
            stateHandler.removeCallbacksAndMessages(null);
        }
        FrameLayout group = (FrameLayout) findViewById(R.id.did_webview_group);
        if (group != null) {
            // Empties the web view group, so the cached page, if placed there, is detached but not
            // destroyed.
            group.removeAllViews();
        }
        super.onDestroy();
    }
}
