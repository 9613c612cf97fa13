/*
 * Drives a subscription purchase through InAppBillingClient, on top of InAppBillingBase. init
 * starts the client setup, and only a successful setup sets _iabClientInitialized, which guards
 * the purchase entry points. startIabForGuest checks the guest's subscription status and any
 * failed orders before handing off to loadMembershipPlans. startPurchase stores the order request
 * in _iabRequest and launches the purchase. The hosting Activity must forward onActivityResult to
 * handleOnActivityResult, which completes the purchase with that same request, and the outcome
 * reaches ascPurchaseFinishedListener, which finalizes the order. syncOrders retries orders that
 * failed earlier, and handleOnDestroy releases the client.
 */
package com.evtetec.disneylife.managers.authentication;

import android.app.Activity;
import android.content.Intent;

import asc.inappbilling.client.IabResult;
import asc.inappbilling.client.InAppBillingClient;
import asc.inappbilling.client.Purchase;
import asc.inappbilling.interfaces.AscSyncOrderFinishedDelegate;
import asc.inappbilling.interfaces.OnAscPurchaseFinishedListener;
import asc.inappbilling.service.SubmitInAppBillingOrder;

import com.evtetec.disneylife.utils.Log;
import com.evtetec.horizonhttp.datamodel.session.SocialGuestModel;

import sdk.contentdirect.webservice.util.WebServiceException;

public class InAppBilling extends InAppBillingBase {
  private static final String TAG = "InAppBilling";

  private InAppBillingClient _iabClient;
  private SubmitInAppBillingOrder.Request _iabRequest;
  /**
   * Each purchase's first finished callback is skipped and only the second decides the outcome.
   * resetPurchaseParams, which runs on a failed purchase or on destroy, sets this back to true.
   */
  private boolean _firstPurchaseFinishedCallback = true;

  public InAppBilling(Activity activity, IabListener listener) {
    super(activity, listener);
    init();
  }

  public void init() {
    try {
      _iabClient = new InAppBillingClient(
              _activity,
              "YOUR_GOOGLE_PLAY_LICENSE_KEY"
      );
      _iabClient.startSetup(new InAppBillingClient.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
          Log.d(TAG, "onIabSetupFinished: " + result.toString());
          // Setup runs asynchronously. Until it reports success, _iabClientInitialized stays false
          // and startIabForGuest reports NoGoogleAccountError.
          if (result.isFailure()) {
            _horizonApp.getAnalyticsManager().trackError("goo_iap_iab_setup_finished_error", result.toString());
            hideProgressIndicator();
          } else {
            _iabClientInitialized = true;
          }
        }
      });
    } catch (Exception e) {
      Log.d(TAG, "init: failed to initialize InAppBillingClient", e);
      reportError(IabError.UnexpectedError, "goo_iap_iab_init_error", e.toString());
    }
  }

  public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
    // Results that arrive before setup succeeded, after destroy, or with no purchase started are
    // ignored without any error report.
    if (_iabClientInitialized && _iabClient != null && _iabRequest != null) {
      try {
        showProgressIndicator();
        _iabClient.completePurchase(requestCode, resultCode, data, _iabRequest);
      } catch (InAppBillingClient.IabAsyncInProgressException e) {
        Log.d(TAG, "CompletePurchase Failed");
        reportError(IabError.PurchaseError, "goo_iap_complete_purchase_error", e.toString());
      }
    }
  }

  @Override
  public void startIabForGuest(SocialGuestModel guest) {
    if (checkSubscriptionStatus(guest)) {
      if (!_iabClientInitialized) {
        reportError(IabError.NoGoogleAccountError, null, null);
        return;
      }

      // Any failed order still held by the client blocks a new purchase: a sync is started and the
      // guest gets a recoverable error instead.
      int unrecoverable = _iabClient.numberOfFailedOrders();
      if (unrecoverable > 0) {
        syncOrders();
        reportError(IabError.RecoverableError, "goo_iap_incomplete_subscription_error", guest.getSubscriptionStatus());
        return;
      }

      loadMembershipPlans(guest);
    } else {
      reportError(IabError.RecoverableError, "goo_iap_incomplete_subscription_error", guest.getSubscriptionStatus());
    }
  }

  @Override
  protected void startPurchase(String memberPlanId, String pricingPlanId, String productId, String productSku) {
    // The request is kept so that handleOnActivityResult can pass the same one to
    // completePurchase.
    _iabRequest = createIabRequest(pricingPlanId, productId, productSku);
    Log.d(TAG, "startPurchase: " + _iabRequest.toString());

    try {
      showProgressIndicator();
      _iabClient.startPurchase(_activity, ascPurchaseFinishedListener, _iabRequest);
    } catch (InAppBillingClient.IabAsyncInProgressException iabAsyncInProgressException) {
      Log.e(TAG, "startPurchase: failed. IAB already in progress.");
      _horizonApp.getAnalyticsManager().trackError("goo_iap_start_purchase_error", _iabRequest.toString());
      reportError(IabError.RecoverableError, "goo_iap_purchase_finished_error", iabAsyncInProgressException.toString());
    }

    // Tracked even when launching the purchase threw.
    _analyticsManager.trackSignUpPlanConfirmation(memberPlanId, productId);
  }

  private SubmitInAppBillingOrder.Request createIabRequest(String pricingPlanId, String productId, String productSku) {
    SubmitInAppBillingOrder.Request request = SubmitInAppBillingOrder.createEmptyRequest();
    // The purchase type is the fixed string "subs", and the subscriber id is read from the app at
    // the moment the request is built.
    request.IabPurchaseType = "subs";
    request.IabProductIdSku = productSku;
    request.SubscriberId = _horizonApp.getCsgSubscriberId();
    request.PricingPlanId = pricingPlanId;
    request.ProductId = productId;
    return request;
  }

  private void resetPurchaseParams() {
    _iabRequest = null;
    _firstPurchaseFinishedCallback = true;
  }

  @Override
  public void handleOnDestroy() {
    // Only an initialized client is disposed. Setting it to null makes later
    // handleOnActivityResult calls do nothing.
    if (_iabClient != null && _iabClientInitialized) {
      _iabClient.disposeWhenFinished();
      _iabClient = null;
      _iabClientInitialized = false;
      resetPurchaseParams();
    }
  }

  private OnAscPurchaseFinishedListener ascPurchaseFinishedListener = new OnAscPurchaseFinishedListener() {
    @Override
    public void onAscPurchaseFinished(final IabResult result, final Purchase purchase) {
      Log.d(TAG, "onAscPurchaseFinished: " + result);

      // The progress indicator is shown even for the skipped first callback.
      showProgressIndicator();

      // The first callback of a purchase is ignored
      if(_firstPurchaseFinishedCallback) {
        _firstPurchaseFinishedCallback = false;
        return;
      }

      if (result.isFailure()) {
        resetPurchaseParams();
        reportError(IabError.SubscriptionError, "goo_iap_iab_purchase_finished_error", result.toString());
        return;
      }

      finalizeOrder(true);
    }

    @Override
    public void onAscPurchaseError(WebServiceException exception) {
      Log.e(TAG, "onAscPurchaseError", exception);
      syncOrders();
      reportError(IabError.RecoverableError, "goo_iap_purchase_finished_error", exception.toString());
    }
  };

  @Override
  protected void syncOrders() {
    // Needs a non-null _iabClient. The count taken before syncing is compared with the count after
    // the sync.
    final int unrecoverable = _iabClient.numberOfFailedOrders();
    if (unrecoverable > 0) {
      _iabClient.syncFailedOrders(new AscSyncOrderFinishedDelegate() {
        @Override
        public void onAscSyncOrderFinished() {
          Log.d(TAG, "syncFailedOrders");

          // Example: three failed orders before and one after gives 2 > 0, so finalizeOrder(false)
          // runs once. If no order was cleared, nothing more is reported.
          if (unrecoverable - _iabClient.numberOfFailedOrders() > 0) {
            Log.d(TAG, "syncFailedOrders: success");
            finalizeOrder(false);
          }
        }
      });
    }
  }
}
