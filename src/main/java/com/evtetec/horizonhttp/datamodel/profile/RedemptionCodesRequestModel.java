/*
 * Builds a GraphQL query for a guest's redemption codes. It asks for the couponId and
 * redemptionCode fields that RedemptionCodesResponseModel decodes, and the guest credentials and
 * coupon id travel as variables.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class RedemptionCodesRequestModel extends BaseModel implements IGraphQlRequestModel {

    private final String query;
    private final Variables variables;

    public RedemptionCodesRequestModel(String guestId, String guestToken, String couponId) {
        // $guest is declared required (GuestDataInput!), while $couponId is optional.
        query = "query RedemptionCodes($guest: GuestDataInput!, $couponId: String) {" +
                "  redemptionCodes(guestData: $guest, couponId: $couponId) {" +
                RedemptionCodesResponseModel.RESPONSE_FIELDS +
                "  }" +
                "}";

        GuestDataInputModel guest = new GuestDataInputModel(guestId, guestToken);
        variables = new Variables(guest, couponId);
    }

    @Override
    public String getUrlTag() {
        return "redemptionCodes";
    }

    /**
     * Field names mirror the $guest and $couponId variables in the query text, so both sides must
     * be renamed together.
     */
    private static class Variables {
        private final GuestDataInputModel guest;
        private final String couponId;

        public Variables(GuestDataInputModel guest, String couponId) {
            this.guest = guest;
            this.couponId = couponId;
        }
    }
}
