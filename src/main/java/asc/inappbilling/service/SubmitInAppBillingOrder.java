/*
 * Holds the purchase fields that InAppBillingService turns into orders, stores as JSON and packs
 * into a developer payload.
 */
package asc.inappbilling.service;

import com.google.gson.Gson;

import java.util.List;

public class SubmitInAppBillingOrder {
    /**
     * Request is a non-static inner class, so it needs an enclosing instance, which a throwaway
     * SubmitInAppBillingOrder supplies.
     */
    public static SubmitInAppBillingOrder.Request createEmptyRequest() {
        SubmitInAppBillingOrder order = new SubmitInAppBillingOrder();
        Request request = order.new Request();
        return request;
    }
    public class Response {

    }
    public class Request {
        public String IabOrderId;
        public String IabProductIdSku;
        public String IabPurchaseToken;
        public String IabPurchaseType;
        public String SubscriberId;
        public List<String> OldSkus;
        public Integer OldSubscriptionId;
        public String PricingPlanId; // ID instead of external reference if known
        public String ProductId; // ID instead of external reference if known
        public String ProductExternalReference;
        public String ProductExternalReferenceType;
        public String PricingPlanExternalReference;
        public String PricingPlanExternalReferenceType;

        /**
         * Produces the same Gson JSON as InAppBillingService.serializeRequest, so log lines show
         * the exact stored form.
         */
        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }
}
