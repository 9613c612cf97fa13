/*
 * Builds order and remove-order web-service requests from a Google Play billing purchase and sends
 * them through the shared CDWebServiceClient. Before each send, the request is serialized with
 * Gson into a string set in the "pref" SharedPreferences, with one key for submits and one for
 * removes. removeSuccessfullRequest deletes the matching string, so whatever stays stored counts
 * as a failed order that can be read back, counted and deserialized for retry.
 * getInAppDeveloperPayload packs the same request's identifiers into a compact JSON string.
 */
package asc.inappbilling.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.webservice.CDWebServiceClient;
import sdk.contentdirect.webservice.json.JsonClientDelegate;
import sdk.contentdirect.webservice.message.SubmitOrder;
import sdk.contentdirect.webservice.message.SubmitRemoveOrder;
import sdk.contentdirect.webservice.models.GooglePlayAccount;
import sdk.contentdirect.webservice.models.PaymentInstrument;
import sdk.contentdirect.webservice.models.ShoppingCart;
import sdk.contentdirect.webservice.models.ShoppingCartItem;
import sdk.contentdirect.webservice.util.Enumerations;

public class InAppBillingService {
    private Context context;
    /**
     * Each key is both the SharedPreferences key of a stored set and the type argument of
     * saveRequest, removeSuccessfullRequest and getFailedInAppBillingOrders.
     */
    public final static String failedSubmitOrderKey = "FailedSubmitOrders";
    public final static String failedRemoveOrderKey = "FailedRemoveOrders";
    private static final String TAG = "InAppBillingService";

    public static boolean shouldFailOrders = false; // when set, submitted orders are sent incomplete so they fail

    public InAppBillingService(Context context) {
        this.context = context;
    }

    /**
     * The delegate gets the web-service outcome; the saved copy stays stored until
     * removeSuccessfullRequest is called with failedSubmitOrderKey.
     */
    public void submitInAppBillingOrder(SubmitInAppBillingOrder.Request inAppRequest, JsonClientDelegate<SubmitOrder.Response> submitDelegate) {
        final SubmitOrder.Request order = SubmitOrder.createEmptyRequest();

        PaymentInstrument instrument = new PaymentInstrument();
        instrument.GooglePlayAccount = new GooglePlayAccount();
        instrument.GooglePlayAccount.PurchaseToken = inAppRequest.IabPurchaseToken;
        instrument.setType(Enumerations.PaymentInstrumentTypeEnum.GOOGLE_PLAY_ACCOUNT);
        // The instrument name is the Play order id when it is non-empty; a null or empty id falls
        // back to "GPA" plus a random UUID, so fallback names differ between calls.
        String guid = UUID.randomUUID().toString();
        if(inAppRequest.IabOrderId != null){
            if(inAppRequest.IabOrderId.length() > 0){
                instrument.Name = inAppRequest.IabOrderId;
            }else {
                instrument.Name = "GPA" + guid;
            }
        }else {
            instrument.Name = "GPA" + guid;
        }
        order.PaymentInstruments = new ArrayList<PaymentInstrument>();
        order.PaymentInstruments.add(instrument);

        order.UseDefaults = false;
        order.RecordPaymentInformation = true;
        order.ShoppingCart = new ShoppingCart();
        order.ShoppingCart.Items = new ArrayList<ShoppingCartItem>();
        ShoppingCartItem item = new ShoppingCartItem();
        // Integer.parseInt throws NumberFormatException for a non-numeric id such as "abc", and
        // because saveRequest runs later, such a request is never stored.
        if (inAppRequest.ProductId != null)
            item.ProductId = Integer.parseInt(inAppRequest.ProductId);
        if (inAppRequest.PricingPlanId != null)
            item.PricingPlanId = Integer.parseInt(inAppRequest.PricingPlanId);
        // External references are copied only when neither numeric id was given; with ProductId
        // "42" set, all four reference fields are ignored even if present.
        if (item.ProductId == null && item.PricingPlanId == null) {
            if (inAppRequest.ProductExternalReference != null)
                item.ProductExternalReference = inAppRequest.ProductExternalReference;
            if (inAppRequest.ProductExternalReferenceType != null)
                item.ProductExternalReferenceType = inAppRequest.ProductExternalReferenceType;
            if (inAppRequest.PricingPlanExternalReference != null)
                item.PricingPlanExternalReference = inAppRequest.PricingPlanExternalReference;
            if (inAppRequest.PricingPlanExternalReferenceType != null)
                item.PricingPlanExternalReferenceType = inAppRequest.PricingPlanExternalReferenceType;
        }
        order.ShoppingCart.Items.add(item);
        // Saving before the send means an order whose callback never arrives still stays stored
        // for retry; only a later removal clears it.
        saveRequest(inAppRequest, failedSubmitOrderKey);

        // The request was already saved above, so the stored copy stays complete even when the
        // sent cart is cleared.
        if (shouldFailOrders)
            order.ShoppingCart = null;
        CDWebServiceClient client = CDWebServiceClient.getInstance(context);
        client.SubmitOrder(order, submitDelegate);
    }

    /**
     * Builds the instrument the same way as submitInAppBillingOrder, but cancels subscriptionId
     * instead of buying a cart item, and saves under failedRemoveOrderKey.
     */
    public void submitInAppBillingRemoveOrder(SubmitInAppBillingOrder.Request inAppRequest, Integer subscriptionId, JsonClientDelegate<SubmitRemoveOrder.Response> removeDelegate) {
        final SubmitRemoveOrder.Request order = SubmitRemoveOrder.createEmptyRequest();
        PaymentInstrument instrument = new PaymentInstrument();
        instrument.GooglePlayAccount = new GooglePlayAccount();
        instrument.GooglePlayAccount.PurchaseToken = inAppRequest.IabPurchaseToken;
        instrument.setType(Enumerations.PaymentInstrumentTypeEnum.GOOGLE_PLAY_ACCOUNT);
        String guid = UUID.randomUUID().toString();
        if(inAppRequest.IabOrderId != null){
            if(inAppRequest.IabOrderId.length() > 0){
                instrument.Name = inAppRequest.IabOrderId;
            }else {
                instrument.Name = "GPA" + guid;
            }
        }else {
            instrument.Name = "GPA" + guid;
        }
        order.PaymentInstruments = new ArrayList<PaymentInstrument>();
        order.PaymentInstruments.add(instrument);
        order.SubscriptionId = subscriptionId;
        order.RemoveReasonCode = 1;
        order.UseDefaults = false;
        order.RecordPaymentInformation = true;
        saveRequest(inAppRequest, failedRemoveOrderKey);

        if (shouldFailOrders)
            order.SubscriptionId = null;
        CDWebServiceClient client = CDWebServiceClient.getInstance(context);
        client.SubmitRemoveOrder(order, removeDelegate);
    }
    /**
     * This JSON is also the identity of a stored request: removal matches the exact string, so the
     * fields must hold the same values as when the request was saved.
     */
    public String serializeRequest(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }
    public SubmitInAppBillingOrder.Request deserializeOrderRequest(String obj) {
        Gson gson = new Gson();
        return gson.fromJson(obj, SubmitInAppBillingOrder.Request.class);
    }
    /**
     * Counts stored submit and remove requests together; an identical string under both keys
     * counts once, because the two sets are merged.
     */
    public int numberOfFailedInAppTokens(){
        Set<String> failedOrders = getFailedInAppBillingOrders();
        if(failedOrders != null){
            return failedOrders.size();
        }else{
            return 0;
        }
    }
    public Set<String> getFailedInAppBillingOrders() {
        return getFailedInAppBillingOrders(null);
    }
    /**
     * A null type merges both stored sets, and when only one exists that set is returned as is
     * rather than copied. Any non-null type other than failedRemoveOrderKey reads the submit set.
     * A missing set gives an empty set, never null.
     */
    public Set<String> getFailedInAppBillingOrders(String type) {
        SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        Set<String> failedOrders =new HashSet<String>();
        if(type == null){
            Set<String> removeOrders = prefs.getStringSet(failedRemoveOrderKey, null);
            Set<String> submitOrders = prefs.getStringSet(failedSubmitOrderKey, null);
            if(removeOrders != null && submitOrders != null){
                failedOrders.addAll(removeOrders);
                failedOrders.addAll(submitOrders);
            }else if(removeOrders != null){
                failedOrders = removeOrders;
            }else if(submitOrders != null) {
                failedOrders = submitOrders;
            }
        }else {
            if(type.equals(failedRemoveOrderKey)){
                failedOrders = prefs.getStringSet(failedRemoveOrderKey, null);
                if(failedOrders == null) failedOrders = new HashSet<String>();
            }else{
                failedOrders = prefs.getStringSet(failedSubmitOrderKey, null);
                if(failedOrders == null) failedOrders = new HashSet<String>();
            }
        }
        return failedOrders;
    }
    public void saveRequest(SubmitInAppBillingOrder.Request request, String type) {
        CDLog.getLogger().log(Level.FINE, "Serializing failed request:" + request.toString());

        SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String reqData = serializeRequest(request);
        Set<String> failedOrders = prefs.getStringSet(type, null);
        if(failedOrders == null) {
            failedOrders = new HashSet<String>();
        }

        // Android forbids modifying the set returned by getStringSet, so a copy is changed and
        // written back; a request whose JSON is already stored leaves the contents unchanged.
        Set<String> newFailedOrders =new HashSet<String>(failedOrders);
        newFailedOrders.add(reqData);
        editor.putStringSet(type, newFailedOrders);
        // commit writes synchronously, so the record exists before the web-service call starts.
        editor.commit();
    }
    /**
     * A request whose JSON is not found leaves the set's contents as they were, but the set is
     * still written back.
     */
    public void removeSuccessfullRequest(SubmitInAppBillingOrder.Request newReq, String type) {
        SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        CDLog.getLogger().log(Level.FINE, "Removing request that was successfully resubmitted: " + newReq.toString());
        String reqData = serializeRequest(newReq);
        Set<String> failedOrders = getFailedInAppBillingOrders(type);
        Set<String> newFailedOrders =new HashSet<String>(failedOrders);
        newFailedOrders.remove(reqData);
        editor.putStringSet(type, newFailedOrders);
        editor.commit();
        failedOrders.remove(reqData);
    }
    /**
     * Builds the payload with short keys and adds only non-null fields; a null iabOrder yields
     * "{}". If put throws JSONException, it is logged and the keys added so far are returned.
     */
    public String getInAppDeveloperPayload(SubmitInAppBillingOrder.Request iabOrder){
        JSONObject obj = new JSONObject();
        try {
            if(iabOrder != null){
                if(iabOrder.IabPurchaseType != null) obj.put("PurchType", iabOrder.IabPurchaseType);
                if(iabOrder.IabProductIdSku != null) obj.put("Sku", iabOrder.IabProductIdSku);
                if(iabOrder.IabPurchaseToken != null) obj.put("PurchToken", iabOrder.IabPurchaseToken);
                if(iabOrder.IabOrderId != null) obj.put("OId", iabOrder.IabOrderId);
                if(iabOrder.SubscriberId != null) obj.put("SId", iabOrder.SubscriberId);
                if(iabOrder.PricingPlanId != null) obj.put("PPId", iabOrder.PricingPlanId);
                if(iabOrder.ProductId != null) obj.put("PId", iabOrder.ProductId);
                if(iabOrder.ProductExternalReference != null) obj.put("PExtRef", iabOrder.ProductExternalReference);
                if(iabOrder.ProductExternalReferenceType != null) obj.put("PExtRefType", iabOrder.ProductExternalReferenceType);
                if(iabOrder.PricingPlanExternalReference != null) obj.put("PPExtRef", iabOrder.PricingPlanExternalReference);
                if(iabOrder.PricingPlanExternalReferenceType != null) obj.put("PPExtRefType", iabOrder.PricingPlanExternalReferenceType);
            }
        } catch (JSONException e) {
            CDLog.getLogger().log(Level.FINE, "JsonException" + e.getMessage());
        }
        return obj.toString();
    }
}
