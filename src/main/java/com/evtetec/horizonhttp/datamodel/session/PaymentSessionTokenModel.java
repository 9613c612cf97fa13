/*
 * Reads a createPaymentToken GraphQL response, which Gson nests as data.createPaymentToken.guest.
 * Each getter walks that path and falls back to an empty string, or a fresh empty list, when any
 * link is null. The getters never return a broken chain to the caller. RESPONSE_FIELDS is
 * package-visible so that PaymentSessionTokenRequestModel can put it in its mutation. The fields
 * it selects match the GuestData field names one to one, so Gson can fill them by name.
 */
package com.evtetec.horizonhttp.datamodel.session;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Model for Create Payment Token GraphQL Response
 */
public class PaymentSessionTokenModel extends GraphQlBaseResponseModel {

    /**
     * Changing this selection means GuestData must gain or lose a field of the same name, or the
     * new value will not be read.
     */
    static final String RESPONSE_FIELDS =
            "guest { paymentSessionToken, viewingPlanId, subscriptionStart, pricingPlanType, linkedAuthenticationProviders }";

    /**
     * Data Model for Guest Data
     */
    private static class GuestData {
        /**
         * The empty-string and empty-list initializers apply when the guest object lacks that key.
         * An explicit JSON null still overwrites them with null.
         */
        private String paymentSessionToken = "";
        private String viewingPlanId = "";
        private String subscriptionStart = "";
        private String pricingPlanType = "";
        private List<String> linkedAuthenticationProviders = new ArrayList<>();
    }

    /**
     * Data Model for Guest Data Wrapper
     */
    private static class Guest {
        private GuestData guest;
    }

    /**
     * Data Model for Payment Token Data
     */
    private static class PaymentTokenGuestData {
        private Guest createPaymentToken;
    }

    /**
     * Top-level "data" object of the GraphQL reply. It stays null if the reply has no data, for
     * example when it carries only errors.
     */
    private PaymentTokenGuestData data;

    public PaymentSessionTokenModel() {
        super();
    }

    /**
     * Gets the Payment Session Token
     *
     * @return Returns the Token
     */
    public String getPaymentSessionToken() {

        // All three links are checked in order, so a reply with data but no createPaymentToken
        // gives "" instead of throwing.
        if (data != null && data.createPaymentToken != null &&
                data.createPaymentToken.guest != null)
            return data.createPaymentToken.guest.paymentSessionToken;

        return "";
    }

    public String getViewingPlanId() {

        if (data != null && data.createPaymentToken != null &&
                data.createPaymentToken.guest != null)
            return data.createPaymentToken.guest.viewingPlanId;

        return "";
    }

    public String getPricingPlanType() {

        if (data != null && data.createPaymentToken != null &&
                data.createPaymentToken.guest != null)
            return data.createPaymentToken.guest.pricingPlanType;

        return "";
    }

    public String getSubscriptionStart() {

        if (data != null && data.createPaymentToken != null &&
                data.createPaymentToken.guest != null)
            return data.createPaymentToken.guest.subscriptionStart;

        return "";
    }

    public List<String> getLinkedAuthenticationProviders() {

        // When the guest is present, the model's own list is returned, so changes made by the
        // caller show up in later calls.
        if (data != null && data.createPaymentToken != null &&
                data.createPaymentToken.guest != null)
            return data.createPaymentToken.guest.linkedAuthenticationProviders;

        // A new list is made on each call, so a caller can add to the fallback without changing
        // later results.
        return new ArrayList<>();
    }
}
