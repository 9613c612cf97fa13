/*
 * Treats a FrameLayout as a stack of web views whose top is child 0: push inserts at index 0, and
 * pop removes index 0 and shows the next view. The class also controls immersive mode. A global
 * layout listener leaves full screen while the soft keyboard is up, and otherwise applies the
 * navigation mode chosen through setNavigationUI. Entering full screen hides the navigation bar
 * and, unless the status bar is hidden, moves the group down by the status bar height; exiting
 * resets that margin to 0.
 */
package com.evtetec.id.android.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDUtils;
import com.evtetec.id.android.processor.DIDInternalElement;

@DIDInternalElement
class DIDWebViewGroup {
    /**
     * The keyboard counts as shown when the hidden bottom part of the window is more than 15% of
     * the root view height.
     */
    private static final float SOFT_KBD_TO_SCREEN_RATIO = 0.15f;

    private FrameLayout webViewGroup;
    private boolean showCloseButton = false;

    protected DIDWebViewGroup(final FrameLayout webViewGroup) {
        this.webViewGroup = webViewGroup;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.webViewGroup.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        addSoftKeyboardListener();
    }

    private void addSoftKeyboardListener() {
        ViewTreeObserver observer = webViewGroup.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleSpace = new Rect();
                webViewGroup.getWindowVisibleDisplayFrame(visibleSpace);
                final int screenHeight = webViewGroup.getRootView().getHeight();
                // Example: with a root height of 2000 and a visible bottom of 1400, the keyboard
                // height is 600, which is more than 300, so full screen is exited; with a visible
                // bottom of 1900 it is 100, so the navigation layout is applied instead.
                final int keyboardHeight = screenHeight - visibleSpace.bottom;
                final boolean keyboardVisible = keyboardHeight > screenHeight * SOFT_KBD_TO_SCREEN_RATIO;
                if (keyboardVisible) {
                    exitFullScreen();
                } else {
                    layoutNavigationUI();
                }
            }
        });
    }

    protected View peek() {
        DIDLogger.i("PRELOAD_INFO", "top web view being looked at.");
        // Child 0 is the top of the stack because push always inserts at index 0.
        return (webViewGroup == null ? null : webViewGroup.getChildAt(0));
    }

    protected void push(final View webView) {
        DIDLogger.i("PRELOAD_INFO", "pushing web view.");
        if (webViewGroup == null) {
            return;
        }
        // addView throws when the view still has a parent; the catch detaches the view from that
        // parent and retries the insert at the top.
        try {
            webViewGroup.addView(webView, 0);
        } catch (Exception exception) {
            //there's an issue... remove it from its current parent
            ViewGroup webViewParent = (ViewGroup) webView.getParent();
            if (webViewParent != null) {
                webViewParent.removeView(webView);
            }
            webViewGroup.addView(webView, 0);
        }
    }

    protected void pop() {
        DIDLogger.i("PRELOAD_INFO", "popping a webview");
        if (webViewGroup == null) {
            return;
        }
        // Expects at least one child, because removeViewAt(0) has nothing to remove in an empty
        // group.
        webViewGroup.removeViewAt(0);

        View topWebView = webViewGroup.getChildAt(0);
        if (topWebView != null) {
            // The new top may have been set to GONE by hideAll, so it is made visible again.
            topWebView.setVisibility(View.VISIBLE);
        }
    }

    protected void restoreWebView(final View webView) {
        DIDLogger.i("PRELOAD_INFO", "restoring a webview");
        if (webViewGroup == null) {
            return;
        }
        // Replaces the whole stack with the single given view.
        webViewGroup.removeAllViews();
        webViewGroup.addView(webView);
        webViewGroup.invalidate();
    }

    protected void hideAll() {
        DIDLogger.i("PRELOAD_INFO", "hiding all webviews");
        if (webViewGroup == null) {
            return;
        }
        for (int i = 0, len = webViewGroup.getChildCount(); i < len; i++) {
            webViewGroup.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Applies the state to both the top view and the container, and only when a top view exists;
     * an empty group is left unchanged.
     */
    protected void setTopWebViewState(int visibilityState) {
        if (webViewGroup == null) {
            return;
        }
        View topWebView = webViewGroup.getChildAt(0);
        if (topWebView != null) {
            topWebView.setVisibility(visibilityState);
            webViewGroup.setVisibility(visibilityState);
        }
    }

    protected int count() {
        return webViewGroup.getChildCount();
    }

    @SuppressLint("NewApi")
    protected void setNavigationUI(final Context context, final boolean showCloseButton) {
        // Stored first, so later keyboard-driven layout passes use the same choice; the layout is
        // applied now only while the context is alive.
        this.showCloseButton = showCloseButton;
        if (DIDUtils.isContextAlive(context)) {
            layoutNavigationUI();
        }
    }

    private void exitFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webViewGroup.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            webViewGroup.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        // Removes the status bar offset that enterFullScreen may have added.
        setTopWebViewMargin(0);
    }

    private void enterFullScreen() {
        int uiOptions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the immersive flag keeps the navigation bar hidden while the user
            // interacts, until the user swipes it back.
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (!DIDSessionConfig.isStatusBarHidden()) {
            // Content laid out behind a visible status bar would sit under it, so the group is
            // moved down by the bar's height.
            setTopWebViewMargin(getStatusBarHeight());
        }
        webViewGroup.setSystemUiVisibility(uiOptions);
    }

    private void layoutNavigationUI() {
        final int mask = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // The navigation bar counts as visible when the HIDE_NAVIGATION bit is clear. Only a
        // mismatch with showCloseButton triggers a change, so repeated layout passes do not
        // reapply the flags.
        boolean navigationBarVisible = (webViewGroup.getSystemUiVisibility() & mask) == 0;
        if (!navigationBarVisible && showCloseButton) {
            exitFullScreen();
        } else if (navigationBarVisible && !showCloseButton) {
            enterFullScreen();
        }
    }

    private void setTopWebViewMargin(final int topMargin) {
        // The cast requires the group's layout params to be FrameLayout.LayoutParams; any other
        // type throws ClassCastException.
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) webViewGroup.getLayoutParams();
        margins.setMargins(0, topMargin, 0, 0);
        webViewGroup.setLayoutParams(margins);
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar height resource; when it is not found the result
        // stays 0 and no margin is added.
        int resourceId = webViewGroup.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = webViewGroup.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
