/*
 * Runs the in-app subscription purchase flow and leaves each platform's billing details to
 * subclasses. checkSubscriptionStatus decides whether a purchase may start. loadMembershipPlans
 * picks the platform plan and hands its ids to the abstract startPurchase. finalizeOrder then
 * polls the backend's finalize endpoint with growing delays until the subscription status stops
 * being "incomplete" or the attempts run out. Each failure path here goes through reportError,
 * which hides the progress indicator, notifies the listener and may log an analytics error.
 * _listener is never null, because EMPTY_LISTENER replaces a missing listener.
 */
package com.evtetec.disneylife.managers.authentication;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response;
import com.evtetec.disneylife.managers.CsgManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.HorizonPreferences;
import com.evtetec.disneylife.managers.analytics.AnalyticsManager;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.activities.AuthActivityBase;
import com.evtetec.horizonhttp.datamodel.account.FinalizeSubscriptionModel;
import com.evtetec.horizonhttp.datamodel.account.MembershipPlansModel;
import com.evtetec.horizonhttp.datamodel.session.SocialGuestModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

public abstract class InAppBillingBase {

    private static final String TAG = InAppBillingBase.class.getSimpleName();
    protected final HorizonAppBase _horizonApp = HorizonAppBase.getInstance();
    /**
     * A Handler built with no looper argument binds to the looper of the thread that constructs
     * this object, so the delayed finalize attempts run on that thread.
     */
    private final Handler _handler = new Handler();
    protected HorizonPreferences _prefs = _horizonApp.getPreferences();
    protected AnalyticsManager _analyticsManager = AnalyticsManager.getInstance();
    protected Activity _activity;
    protected IabListener _listener;

    @SuppressWarnings("ConstantConditions")
    protected static final IabListener EMPTY_LISTENER = new IabListener() {
        @Override
        public void onSuccess() {
            // stub
        }

        @Override
        public void onError(IabError error) {
            // stub
        }

        @Override
        public void onExistingActiveSub() {
            // stub
        }
    };

    /**
     * Nothing in this class assigns it; callers read it through isClientInitialized.
     */
    protected boolean _iabClientInitialized;

    @SuppressWarnings("unused")
    public enum IabError {
        PurchaseError, MembershipPlansError, NoGoogleAccountError, SubscriptionError,
        RecoverableError, UnexpectedError, AlreadyPurchased, InvalidSku, Failed,
        NotSupported, PurchaseNotVerified, UserNotLoggedInInAmazonMarketplace, FailedToSaveIapData,
        TheReceiptIsNotValidAnymore
    }

    public InAppBillingBase(Activity activity, IabListener listener) {
        _activity = activity;

        if (listener != null) {
            _listener = listener;
        } else {
            _listener = EMPTY_LISTENER;
        }
    }

    public boolean isClientInitialized() {
        return _iabClientInitialized;
    }

    public abstract void startIabForGuest(final SocialGuestModel registeredGuest);

    protected abstract void startPurchase(String memberId, String planId, String productId, String plansSku);

    /**
     * Requests the plans for the configured CSG product reference. On success it tracks the
     * payment-details step, starts the purchase with the member id, the plan id as a decimal
     * string, the product id and the external SKU, and then passes the same plan id string to the
     * auth manager.
     */
    protected void loadMembershipPlans(final SocialGuestModel registeredGuest) {
        _horizonApp.getHttpClient().getMembershipPlans(
                _horizonApp.getConfig().getCsg().getProductReference(),
                new Response.Listener<MembershipPlansModel>() {
                    @Override
                    public void onResponse(MembershipPlansModel membershipPlans) {
                        MembershipPlansModel.MembershipPlan platformPlan = membershipPlans.getPlatformPlan();

                        _analyticsManager.trackSocialSignUpPaymentDetails();
                        startPurchase(registeredGuest.getMemberId(),
                                Integer.toString(platformPlan.getPlanId()),
                                platformPlan.getProductId(), platformPlan.getExternalReferenceSku());

                        _horizonApp.getAuthManager().processCsgPricingPlanId(Integer.toString(platformPlan.getPlanId()));
                    }
                }, new Response.Listener<HorizonHttpError>() {
                    @Override
                    public void onResponse(HorizonHttpError error) {
                        // A plans failure becomes MembershipPlansError, and the HTTP error text
                        // goes to analytics as extra detail.
                        reportError(IabError.MembershipPlansError, "goo_iap_membership_plans_error",
                                error.toString());
                    }
                });
    }

    /**
     * The progress indicator is hidden before the listener hears of the error, so the listener
     * sees an idle UI. Analytics is skipped when the tag is null, as in the calls from
     * checkSubscriptionStatus.
     */
    protected void reportError(IabError iabError, String analyticsPurchaseError, String errorExtra) {
        hideProgressIndicator();

        _listener.onError(iabError);

        if (analyticsPurchaseError != null)
            _horizonApp.getAnalyticsManager().trackError(analyticsPurchaseError, errorExtra);
    }

    /**
     * Purchase success is tracked once here. Retries go through the private overload, so they
     * never track it again.
     */
    protected void finalizeOrder(final boolean synchronizeAccountWhenFailed) {
        _analyticsManager.trackPurchaseSuccess();

        finalizeOrder(1, synchronizeAccountWhenFailed);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    private void finalizeOrder(final int attemptNumber, final boolean synchronizeAccountWhenFailed) {
        // Each attempt waits 400 ms times its attempt number: 400, 800, 1200, 1600, 2000 and then
        // 2400 ms. Six attempts therefore span 8.4 s. Guest id and session token are read when the
        // attempt runs, not when it is scheduled.
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final String guestId = _prefs.getGuestId();
                final String sessionToken = _prefs.getSessionToken();

                _horizonApp.getHttpClient().finalizeSubscription(guestId, sessionToken,
                        new Response.Listener<FinalizeSubscriptionModel>() {
                            @Override
                            public void onResponse(FinalizeSubscriptionModel finalizedSub) {
                                Log.d(TAG, "Mosaic Finalize Order: " + finalizedSub);
                                // The auth manager receives the status from every response,
                                // including "incomplete" ones that lead to a retry.
                                _horizonApp.getAuthManager().processSubscriptionStatusUpdate(finalizedSub.getStatus());
                                // Attempts 1 to 5 retry while the status is "incomplete" and
                                // report success for any other status. Attempt 6 does not look at
                                // the status. It either hands over to syncOrders or reports
                                // PurchaseError with the response text.
                                if (attemptNumber < 6) {
                                    if ("incomplete".equals(finalizedSub.getStatus())) {
                                        Log.d(TAG, "Mosaic Finalize Order: Subscription Status incomplete");
                                        // try again in a few ms
                                        finalizeOrder(attemptNumber + 1, synchronizeAccountWhenFailed);
                                    } else {
                                        _listener.onSuccess();
                                    }
                                } else {
                                    if (synchronizeAccountWhenFailed) {
                                        syncOrders();
                                    } else {
                                        reportError(IabError.PurchaseError, "goo_iap_submit_order_error",
                                                finalizedSub.toString());
                                    }
                                }
                            }
                        }, new Response.Listener<HorizonHttpError>() {
                            @Override
                            public void onResponse(HorizonHttpError error) {
                                Log.d(TAG, "Mosaic Finalize Order: " + error);
                                // retry
                                if (attemptNumber < 5) {
                                    finalizeOrder(attemptNumber + 1, synchronizeAccountWhenFailed);
                                } else {
                                    reportError(IabError.PurchaseError,
                                            "goo_iap_submit_order_error", error.toString());
                                }
                            }
                        });
            }
        }, 400 * attemptNumber);
    }

    protected abstract void syncOrders();

    public abstract void handleOnDestroy();

    protected void initializeCsgManager() {
        CsgManager.getInstance(_horizonApp.getContext()).initializeCsg();
    }

    protected void showProgressIndicator() {
        // Only an AuthActivityBase host shows a spinner; any other activity, or null, makes this a
        // no-op.
        if (_activity != null && _activity instanceof AuthActivityBase) {
            AuthActivityBase authActivity = (AuthActivityBase) _activity;
            authActivity.showProgressIndicator();
        }
    }

    protected void hideProgressIndicator() {
        if (_activity != null && _activity instanceof AuthActivityBase) {
            AuthActivityBase authActivity = (AuthActivityBase) _activity;
            authActivity.hideProgressIndicator();
        }
    }

    /**
     * Returns true only when a purchase may proceed. A missing guest or empty status gives
     * UnexpectedError. The CSG manager is initialised only after that check passes. A "locked"
     * status gives UnexpectedError with no analytics. An "active" status calls onExistingActiveSub
     * instead of onError. Any other status, such as "incomplete", returns true.
     */
    protected boolean checkSubscriptionStatus(SocialGuestModel guest) {
        if (guest == null || TextUtils.isEmpty(guest.getSubscriptionStatus())) {
            reportError(IabError.UnexpectedError, null, null);
            return false;
        }

        initializeCsgManager();

        String subStatus = guest.getSubscriptionStatus();
        if ("locked".equals(subStatus)) {
            Log.d(TAG, "startBillingForRegisteredGuest: account locked error");
            reportError(IabError.UnexpectedError, null, null);
            return false;

        } else if ("active".equals(subStatus)) {
            _listener.onExistingActiveSub();
            return false;
        }

        return true;
    }

    /**
     * Exactly one of these callbacks ends each flow that reaches a result.
     */
    public interface IabListener {
        void onSuccess();
        void onError(IabError error);
        void onExistingActiveSub();
    }

}
