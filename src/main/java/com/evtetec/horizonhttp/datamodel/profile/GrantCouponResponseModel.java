/*
 * Extracts the redemption code from a coupon grant response.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

public class GrantCouponResponseModel extends GraphQlBaseResponseModel {
    static final String RESPONSE_FIELDS = "redemptionCode";

    private Coupon data;

    /**
     * Returns null when data is absent.
     */
    public String getRedemptionCode() {
        return data != null ? data.redemptionCode : null;
    }

    private static class Coupon {
        private String redemptionCode;
    }
}
