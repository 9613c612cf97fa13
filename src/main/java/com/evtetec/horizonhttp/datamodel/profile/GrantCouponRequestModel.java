/*
 * Builds a GraphQL mutation that grants a coupon to the guest and asks for the redemption code in
 * reply. The constructor wraps the user id and access token in a GuestDataInputModel and stores it
 * with the coupon id in Variables, whose field names match $guest and $couponId. getUrlTag returns
 * grantCoupon.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class GrantCouponRequestModel extends BaseModel implements IGraphQlRequestModel {

    /**
     * Both arguments are required (marked with !), so the coupon id must not be null.
     */
    private final String query =  "mutation GrantCoupon($guest: GuestDataInput!, $couponId: String!) {  " +
            "grantCoupon(guestData: $guest, couponId: $couponId) {" +
            "redemptionCode" +
            "  }" +
            "}" ;

    private final Variables variables;

    public GrantCouponRequestModel(String userId, String accessToken, String couponId){
        final GuestDataInputModel guest = new GuestDataInputModel(userId, accessToken);
        variables = new Variables(guest, couponId);
    }

    @Override
    public String getUrlTag() {
        return "grantCoupon";
    }

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private static class Variables {

        private final GuestDataInputModel guest;
        private final String couponId;

        public Variables(GuestDataInputModel guest, String couponId) {
            this.guest = guest;
            this.couponId = couponId;
        }

    }
}
