/*
 * Call startSetup first, then startPurchase, then hand the billing activity's result to
 * completePurchase with the same order request. One String, mAsyncOperation, lets only one
 * asynchronous step run at a time, and only the two synchronized flag methods read or change it.
 * startPurchase sets it, completePurchase frees it and takes it again while the order is
 * submitted, and the submit callbacks free it. Results reach the listener through
 * onAscPurchaseFinished, except a service error on submit, which goes to onAscPurchaseError.
 * syncFailedOrders and numberOfFailedOrders work only on InAppBillingService's kept orders and
 * need no setup.
 */
package asc.inappbilling.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.InAppBillingStandIn;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import asc.inappbilling.interfaces.AscSyncOrderFinishedDelegate;
import asc.inappbilling.interfaces.OnAscPurchaseFinishedListener;
import asc.inappbilling.service.InAppBillingService;
import asc.inappbilling.service.SubmitInAppBillingOrder;
import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.webservice.json.JsonClientDelegate;
import sdk.contentdirect.webservice.message.SubmitOrder;
import sdk.contentdirect.webservice.message.SubmitRemoveOrder;
import sdk.contentdirect.webservice.util.WebServiceException;

/**
 * Buys a subscription through Play billing and then submits it to the content service as an order.
 * A purchase whose signature does not verify against the app's licence key is refused. An order is
 * kept in InAppBillingService's failed orders until the service has taken it, and syncFailedOrders
 * submits the kept ones again.
 */
public class InAppBillingClient {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Helper codes lie at or below this base, and getResponseDesc finds each one by its distance
     * below it, so -1003 is entry 3 of its helper table.
     */
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * These are the Intent extras that completePurchase reads from the billing activity's result;
     * a missing RESPONSE_CODE counts as OK.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String ITEM_TYPE_SUBS = "subs";
    /**
     * For any other request code, completePurchase returns at once and leaves the async flag
     * alone, so results of other activities can be passed to it.
     */
    public static final int RC_REQUEST = 10001;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * flagStartAsync throws this when a purchase or an order submit is already running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * An application context is kept where there is one, so the client does not hold on to the
     * activity that made it.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Builds the developer payload and submits orders, and drops taken orders from its kept sets;
     * purchases and syncFailedOrders both use it.
     */
    private final InAppBillingService mService;
    /**
     * Made by startSetup and set back to null by disposeWhenFinished, so startPurchase relies on
     * checkSetupDone passing before it uses this.
     */
    private InAppBillingStandIn mBillingService;
    /**
     * True only when the support check returned 0. Once mDisposed is set it stays set, so
     * checkSetupDone fails from then on, even if startSetup runs again.
     */
    private boolean mSetupDone;
    private boolean mDisposed;
    /**
     * Names the running asynchronous step, or is null when none runs.
     */
    private String mAsyncOperation;
    /**
     * Kept from startPurchase because completePurchase receives no listener; only
     * disposeWhenFinished clears it.
     */
    private OnAscPurchaseFinishedListener mPurchaseListener;

    public InAppBillingClient(Context context, String base64PublicKey) {
        // Falls back to the given context when getApplicationContext returns null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mSignatureBase64 = base64PublicKey;
        mService = new InAppBillingService(mContext);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // A second call after a successful setup is refused. After a failed check mSetupDone is
        // false, so setup can be tried again.
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        mBillingService = new InAppBillingStandIn();
        int response = mBillingService.isBillingSupported(mContext.getPackageName(), ITEM_TYPE_SUBS);
        // Any response other than 0 leaves the client unable to purchase, since checkSetupDone
        // tests this flag.
        mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
        if (listener != null) {
            listener.onIabSetupFinished(mSetupDone
                    ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                    : new IabResult(response, "Error checking for billing v3 support."));
        }
    }

    /**
     * Asks the billing service for the request's SKU. The listener first hears that the purchase
     * has started, then its outcome: a refusal at once, a purchase through completePurchase.
     */
    public void startPurchase(Activity activity, OnAscPurchaseFinishedListener listener, SubmitInAppBillingOrder.Request request)
            throws IabAsyncInProgressException {
        // The setup check and the async flag come before the listener is touched, so a refused
        // call throws without reporting anything.
        checkSetupDone("startPurchase");
        flagStartAsync("startPurchase");
        mPurchaseListener = listener;
        // This start report carries a null purchase, as every failure report does except a failed
        // verification.
        reportPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase started."), null);
        String payload = mService.getInAppDeveloperPayload(request);
        // On a 0 response the async flag stays set until completePurchase gets the RC_REQUEST
        // result; any other response frees it here.
        int response = mBillingService.purchase(mContext.getPackageName(), request.IabProductIdSku, ITEM_TYPE_SUBS, payload);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            // getResponseDesc turns, for example, 3 into "3:Billing Unavailable" for the log.
            CDLog.getLogger().log(Level.FINE, "Unable to buy item, Error response: " + getResponseDesc(response));
            flagEndAsync();
            if (listener != null) {
                listener.onAscPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            }
        }
    }

    /**
     * Takes the billing activity's result. A verified purchase is submitted as an order; the
     * listener hears the outcome when the service has taken it, or gets the service's error.
     */
    public void completePurchase(int requestCode, int resultCode, Intent data, final SubmitInAppBillingOrder.Request request)
            throws IabAsyncInProgressException {
        if (requestCode != RC_REQUEST) {
            return;
        }
        // Taken before the flag is freed. Every later report, the submit callbacks included, goes
        // to this listener, even if another purchase replaces mPurchaseListener.
        final OnAscPurchaseFinishedListener listener = mPurchaseListener;
        // Freed on every path past the request-code check, so a failed or cancelled purchase does
        // not block the next one.
        flagEndAsync();
        if (data == null) {
            reportPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return;
        }
        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (resultCode != Activity.RESULT_OK || responseCode != BILLING_RESPONSE_RESULT_OK) {
            // RESULT_CANCELED becomes -1005 (User cancelled). Otherwise the billing response code
            // is passed on as it is, so a response of 7 is reported as 7.
            int code = resultCode == Activity.RESULT_CANCELED ? IABHELPER_USER_CANCELLED : responseCode;
            reportPurchase(listener, new IabResult(code, "Purchase not completed."), null);
            return;
        }
        // Both strings are needed: the JSON for Purchase and the signature for verifyPurchase.
        if (purchaseData == null || dataSignature == null) {
            reportPurchase(listener, new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
            return;
        }
        final Purchase purchase;
        // Any exception while parsing, JSONException included, is reported as a bad response
        // (-1002) with no purchase.
        try {
            purchase = new Purchase(ITEM_TYPE_SUBS, purchaseData, dataSignature);
        } catch (Exception e) {
            reportPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            return;
        }
        // Verification runs after parsing, so its failure report can name the SKU and carry the
        // parsed purchase.
        if (!verifyPurchase(purchaseData, dataSignature)) {
            reportPurchase(listener, new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
            return;
        }
        final IabResult success = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        // Takes the async flag again for the submit. This throws if another step took the flag
        // after it was freed above.
        flagStartAsync("submitOrder");
        // The request is changed in place, so this same object, now holding the token and order
        // id, is what the service submits and what removeSuccessfullRequest later drops.
        request.IabPurchaseToken = purchase.getToken();
        request.IabOrderId = purchase.getOrderId();
        mService.submitInAppBillingOrder(request, new JsonClientDelegate<SubmitOrder.Response>(mContext) {
            @Override
            public void OnRequestSuccessful(SubmitOrder.Response response) {
                flagEndAsync();
                // The order is dropped under failedSubmitOrderKey before the listener hears of
                // success.
                mService.removeSuccessfullRequest(request, InAppBillingService.failedSubmitOrderKey);
                reportPurchase(listener, success, purchase);
            }

            @Override
            public void OnRequestError(WebServiceException ex) {
                // Nothing is dropped from the kept orders on an error, and the listener gets the
                // exception instead of an IabResult.
                flagEndAsync();
                if (listener != null) {
                    listener.onAscPurchaseError(ex);
                }
            }
        });
    }

    /**
     * Counts kept submit tokens through the service, with no setup check.
     */
    public int numberOfFailedOrders() {
        return mService.numberOfFailedInAppTokens();
    }

    /**
     * Submits every kept order again; each one the service takes is dropped from the kept ones.
     * The delegate hears once all have answered.
     */
    public void syncFailedOrders(final AscSyncOrderFinishedDelegate delegate) {
        // Submit orders and remove orders are kept under separate keys and are sent by different
        // service calls.
        Set<String> submitOrders = mService.getFailedInAppBillingOrders(InAppBillingService.failedSubmitOrderKey);
        Set<String> removeOrders = mService.getFailedInAppBillingOrders(InAppBillingService.failedRemoveOrderKey);
        final List<SubmitInAppBillingOrder.Request> submits = new ArrayList<>();
        final List<SubmitInAppBillingOrder.Request> removes = new ArrayList<>();
        for (String order : submitOrders) {
            submits.add(mService.deserializeOrderRequest(order));
        }
        for (String order : removeOrders) {
            removes.add(mService.deserializeOrderRequest(order));
        }
        // One count covers all answers, success or error. For example, two submits and one remove
        // start it at 3, and the delegate hears after the third answer. AtomicInteger keeps the
        // count exact if callbacks arrive on different threads.
        final AtomicInteger pending = new AtomicInteger(submits.size() + removes.size());
        // With nothing kept, the delegate is told at once, before this method returns.
        if (pending.get() == 0) {
            if (delegate != null) {
                delegate.onAscSyncOrderFinished();
            }
            return;
        }
        // These calls leave the async flag alone, so a sync can run alongside a purchase.
        for (final SubmitInAppBillingOrder.Request request : submits) {
            mService.submitInAppBillingOrder(request, new JsonClientDelegate<SubmitOrder.Response>(mContext) {
                @Override
                public void OnRequestSuccessful(SubmitOrder.Response response) {
                    mService.removeSuccessfullRequest(request, InAppBillingService.failedSubmitOrderKey);
                    finishOne(pending, delegate);
                }

                @Override
                public void OnRequestError(WebServiceException ex) {
                    // A failed order is not dropped, so the next sync sends it again, but it still
                    // counts as answered here.
                    CDLog.getLogger().log(Level.WARNING, "Failed order not synced: " + ex.getMessage());
                    finishOne(pending, delegate);
                }
            });
        }
        for (final SubmitInAppBillingOrder.Request request : removes) {
            // Remove orders are sent with the request's OldSubscriptionId and are dropped under
            // failedRemoveOrderKey.
            mService.submitInAppBillingRemoveOrder(request, request.OldSubscriptionId, new JsonClientDelegate<SubmitRemoveOrder.Response>(mContext) {
                @Override
                public void OnRequestSuccessful(SubmitRemoveOrder.Response response) {
                    mService.removeSuccessfullRequest(request, InAppBillingService.failedRemoveOrderKey);
                    finishOne(pending, delegate);
                }

                @Override
                public void OnRequestError(WebServiceException ex) {
                    CDLog.getLogger().log(Level.WARNING, "Failed remove order not synced: " + ex.getMessage());
                    finishOne(pending, delegate);
                }
            });
        }
    }

    /**
     * A submit already sent is not cancelled; its callbacks still free the flag and report to the
     * listener they captured.
     */
    public void disposeWhenFinished() {
        mSetupDone = false;
        mDisposed = true;
        mBillingService = null;
        mPurchaseListener = null;
    }

    /**
     * Maps billing codes 0 to 8 and helper codes -1000 down to -1010 to text. For -1003 the index
     * is -1000 - (-1003) = 3, which gives "-1003:Purchase signature verification failed". Codes
     * below -1010 get ":Unknown IAB Helper Error", and other negative codes or codes from 9 up get
     * ":Unknown".
     */
    public static String getResponseDesc(int code) {
        String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] iabhelperMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        if (code <= IABHELPER_ERROR_BASE) {
            int index = IABHELPER_ERROR_BASE - code;
            if (index >= 0 && index < iabhelperMsgs.length) {
                return iabhelperMsgs[index];
            }
            return String.valueOf(code) + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iabMsgs.length) {
            return String.valueOf(code) + ":Unknown";
        }
        return iabMsgs[code];
    }

    /**
     * Called once per answer. Only the call that brings the count to 0 tells the delegate, so the
     * delegate hears once.
     */
    private void finishOne(AtomicInteger pending, AscSyncOrderFinishedDelegate delegate) {
        if (pending.decrementAndGet() == 0 && delegate != null) {
            delegate.onAscSyncOrderFinished();
        }
    }

    /**
     * A null listener is skipped, so callers may pass none.
     */
    private void reportPurchase(OnAscPurchaseFinishedListener listener, IabResult result, Purchase purchase) {
        if (listener != null) {
            listener.onAscPurchaseFinished(result, purchase);
        }
    }

    /**
     * True only when the signature is the licence key's over the purchase data.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // Any failure, such as a malformed key, malformed signature text or a null key string, is
        // caught and logged, and counts as not verified.
        try {
            // The key text is Base64 of an X.509 public key, and it is decoded again on every
            // call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the JSON exactly as received, which is why
            // the unparsed string is passed in.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            CDLog.getLogger().log(Level.WARNING, "Purchase signature not verified: " + e);
            return false;
        }
    }

    /**
     * Throws both before setup and after disposal.
     */
    private void checkSetupDone(String operation) {
        if (!mSetupDone || mDisposed) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized with flagEndAsync, so two threads cannot both find no step running and both
     * start one.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }
}
