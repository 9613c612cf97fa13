/*
 * Decodes redemption codes from a reply shaped data.redemptionCodes[], each entry holding couponId
 * and redemptionCode to match RESPONSE_FIELDS, and filters them by coupon.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

import java.util.ArrayList;
import java.util.List;

public class RedemptionCodesResponseModel extends GraphQlBaseResponseModel {
    @SuppressWarnings("WeakerAccess") // Access from RedemptionCodesRequestModel (constraint)
    static final String RESPONSE_FIELDS = "couponId redemptionCode";

    private static class RedemptionCode {
        private String couponId;
        private String redemptionCode;

        String getCouponId() {
            return couponId;
        }

        String getRedemptionCode() {
            return redemptionCode;
        }
    }

    private static class RedemptionCodes {
        private List<RedemptionCode> redemptionCodes;
    }

    private RedemptionCodes data;

    /**
     * Returns null, not an empty list, when data or the list is missing; otherwise it returns the
     * decoded list itself.
     */
    public List<RedemptionCode> getRedemptionCodes() {
        if (data == null || data.redemptionCodes == null) {
            return null;
        } else {
            return data.redemptionCodes;
        }
    }

    /**
     * Always returns a list, empty when there are no codes. Each entry needs a non-null couponId
     * because equals is called on it. Entries {c1, X}, {c2, Y} and {c1, Z} with couponId c1 give
     * [X, Z].
     */
    public List<String> getRedemptionCodesForCoupon(String couponId) {
        List<RedemptionCode> allCodes = getRedemptionCodes();
        List<String> codesForCoupon = new ArrayList<>();
        if (allCodes == null) {
            return codesForCoupon;
        }
        for(RedemptionCode code : allCodes) {
            if(code.getCouponId().equals(couponId)) {
                codesForCoupon.add(code.getRedemptionCode());
            }
        }
        return codesForCoupon;
    }
}
