/*
 * Reads the subscription status from a finalizeSubscription mutation response by walking data,
 * then finalizeSubscription, then subscription.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

public class FinalizeSubscriptionModel extends GraphQlBaseResponseModel {
    /**
     * Shared fallback whose status is an empty string; it is returned when any level of the
     * response is missing.
     */
    private static final Subscription NO_SUBSCRIPTION = new Subscription();

    /**
     * Spliced into FinalizeSubscriptionRequestModel's query, so the selection matches the nesting
     * this class parses.
     */
    final static String RESPONSE_FIELDS = "subscription { status }";

    private FinalizeSubscriptionData data;

    /**
     * Returns "" rather than throwing when data, finalizeSubscription or subscription is absent.
     */
    public String getStatus() {
        return getSubscription().status;
    }

    private Subscription getSubscription() {
        return this.data != null && this.data.finalizeSubscription != null && this.data.finalizeSubscription.subscription != null ?
                this.data.finalizeSubscription.subscription : NO_SUBSCRIPTION;
    }

    private static class FinalizeSubscriptionData {
        private FinalizeSubscription finalizeSubscription;
    }

    private static class FinalizeSubscription {
        private Subscription subscription;
    }

    private static class Subscription {
        private String status = "";
    }
}
