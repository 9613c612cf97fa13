/*
 * Turns message codes into UI changes on a web view group and a progress display, running each
 * incoming message through DIDInvocationCountAspect before handleMessage_aroundBody0 picks the
 * action by message.what. The progress display, web view group and light box interaction are null
 * after construction and come only from their setters, so each must be set before any message that
 * uses it arrives, or the switch throws NullPointerException. Start and stop calls are guarded by
 * isProgressShowing, so repeated messages never start or stop the display twice. Codes the switch
 * does not list are ignored.
 */
package com.evtetec.id.android.activities;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.log.DIDInvocationCountAspect;
import com.evtetec.id.android.processor.DIDInternalElement;

import java.lang.ref.WeakReference;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * UI State handler for interactions with the webViewGroup, progressTracking, and lightBoxInteraction
 */
@DIDInternalElement
class DIDWebViewStateHandler extends Handler {
    /**
     * Pops the top WebView off the back stack.
     */
    public static final int MSG_REMOVE_TOP_WEB_VIEW = 18;
    /**
     * Shows requested progress activity (spinner/bar).
     */
    public static final int MSG_SHOW_PROGRESS = 19;
    /**
     * Dismisses requested progress activity (spinner/bar).
     */
    public static final int MSG_DISMISS_PROGRESS = 20;
    /**
     * Sets Navigation UI mode.
     */
    public static final int MSG_SET_NAVIGATION = 21;
    /**
     * Notifies of the weblayer progress change.
     */
    public static final int MSG_ON_PROGRESS = 23;

    /**
     * weblayer is loading; hide top webview; if no progress shown, create progress and show it.
     */
    public static final int MSG_START_PROGRESS = 9;

    /**
     * weblayer loading finish; stop progress; show webview.
     */
    public static final int MSG_RESET_PROGRESS = 8;

    /**
     * Restores the light box WebView into webViewGroup.
     */
    public static final int MSG_RESTORE_WEB_VIEW = 16;
    /**
     * Shows progress and hides all WebViews of webViewGroup.
     */
    public static final int MSG_SHOW_TOP_WEB_VIEW = 17;

    /**
     * Held weakly so queued messages do not keep the Context alive; get() may then return null,
     * and that null is passed to setNavigationUI as is.
     */
    private WeakReference<Context> contextRef;
    private DIDLightBoxInteraction lightBoxInteraction;
    private DIDWebViewGroup webViewGroup;
    private DIDProgressDisplay progressTracking;

    /**
     * Describes the execution of handleMessage; built once in the static block and combined with
     * each message into a fresh join point.
     */
    private static JoinPoint.StaticPart joinPointStaticPart = null;

    static {
        initJoinPoints();
    }

  private static void initJoinPoints() {
    Factory factory = new Factory("DIDWebViewStateHandler.java", DIDWebViewStateHandler.class);
    joinPointStaticPart =
            factory.makeSJP(
                    "method-execution",
                    factory.makeMethodSig(
                            "1",
                            "handleMessage",
                            "com.evtetec.id.android.activities.DIDWebViewStateHandler",
                            "android.os.Message",
                            "message",
                            "",
                            "void"
                    ),
                    53
            );
  }

    /**
     * Only stores the context; the three collaborators stay null until their setters run.
     */
    protected DIDWebViewStateHandler(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    protected void setLightBoxInteraction(DIDLightBoxInteraction interaction) {
        this.lightBoxInteraction = interaction;
    }

    protected void setWebViewGroup(DIDWebViewGroup webViewGroup) {
        this.webViewGroup = webViewGroup;
    }

    protected void setProgressTracking(DIDProgressDisplay progressTracking) {
        this.progressTracking = progressTracking;
    }

    /**
     * Static, so every field is read through handler; it takes the same three values that
     * handleMessage packs into the closure.
     */
    static final void handleMessage_aroundBody0(DIDWebViewStateHandler handler, Message message, JoinPoint joinPoint) {
        switch (message.what) {
            // weblayer is loading; hide top webview; if no progress shown, create progress and show it.
            case MSG_START_PROGRESS: {
                DIDLogger.i("PRELOAD_INFO", "About to handle startProgress()");
                // Starts progress only when none is showing, so several start messages still give
                // a single progress display.
                if (!handler.progressTracking.isProgressShowing()) {
                    handler.progressTracking.startProgress();
                }
                // GONE rather than INVISIBLE, so the top web view also takes no layout space while
                // loading.
                handler.webViewGroup.setTopWebViewState(View.GONE);
                break;
            }
            // weblayer loading progress change.
            case MSG_ON_PROGRESS: {
                DIDLogger.i("PRELOAD", "About to handle onProgress()");
                if (handler.progressTracking.isProgressShowing()) {
                    // arg1 carries the progress value; it is dropped when no display is showing,
                    // so this message never creates one.
                    handler.progressTracking.onProgress(message.arg1);
                }
                break;
            }
            // weblayer loading finish; stop progress; show webview.
            case MSG_RESET_PROGRESS: {
                DIDLogger.i("PRELOAD_INFO", "About to handle resetProgress()");
                if (handler.progressTracking.isProgressShowing()) {
                    handler.progressTracking.stopProgress();
                }
                // Made visible even when no progress was showing, so this message alone can reveal
                // the top web view.
                handler.webViewGroup.setTopWebViewState(View.VISIBLE);
                break;
            }
            case MSG_RESTORE_WEB_VIEW: {
                DIDLogger.i("PRELOAD_INFO", "About to handle restoreWebView()");
                // Moves the WebView held by lightBoxInteraction back into the group;
                // lightBoxInteraction must have been set.
                handler.webViewGroup.restoreWebView(handler.lightBoxInteraction.getWebView());
                break;
            }
            case MSG_SHOW_TOP_WEB_VIEW: {
                DIDLogger.i("PRELOAD_INFO", "About to handle showTopWebView()");
                if (!handler.progressTracking.isProgressShowing()) {
                    handler.progressTracking.startProgress();
                }

                // Unlike MSG_START_PROGRESS, this hides every WebView in the group rather than
                // only the top one.
                handler.webViewGroup.hideAll(); //do not unhide
                break;
            }
            case MSG_REMOVE_TOP_WEB_VIEW: {
                DIDLogger.i("PRELOAD_INFO", "About to handle removeTopWebView()");
                // On an empty group nothing happens, progress included; otherwise progress is
                // stopped before the top view is popped.
                if (handler.webViewGroup.peek() != null) {
                    if (handler.progressTracking.isProgressShowing()) {
                        handler.progressTracking.stopProgress();
                    }
                    handler.webViewGroup.pop();
                }
                break;
            }
            case MSG_SHOW_PROGRESS: {
                DIDLogger.i("PRELOAD_INFO", "About to handle showProgress()");
                if (!handler.progressTracking.isProgressShowing()) {
                    handler.progressTracking.startProgress();
                }
                break;
            }
            case MSG_DISMISS_PROGRESS: {
                DIDLogger.i("PRELOAD_INFO", "About to handle dismissProgress()");
                if (handler.progressTracking.isProgressShowing()) {
                    handler.progressTracking.stopProgress();
                }
                break;
            }
            case MSG_SET_NAVIGATION: {
                DIDLogger.i("PRELOAD_INFO", "About to handle setNavigationUI()");
                // obj must be a Boolean: another type throws ClassCastException and null throws
                // NullPointerException on unboxing.
                boolean navigationValue = (Boolean)message.obj;
                handler.webViewGroup.setNavigationUI(handler.contextRef.get(), navigationValue);
                break;
            }
        }
    }

    @Override
    @DIDInternalElement
    public void handleMessage(Message message) {
        try {
            // this is both the executing object and the target, and the message is the single
            // argument.
            JoinPoint joinPoint = Factory.makeJP(joinPointStaticPart, this, this, message);
            DIDInvocationCountAspect
                    aspect = DIDInvocationCountAspect.aspectOf();
            DIDWebViewStateHandler$AjcClosure1 closure = new DIDWebViewStateHandler$AjcClosure1(
                    new Object[] {this, message, joinPoint});
            // The aspect receives the closure holding this, the message and the join point.
            aspect.weaveJoinPoint(closure.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Lets any Throwable, checked ones included, leave handleMessage unchanged even though
            // it declares none.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is rethrown as is; the return
        // type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
