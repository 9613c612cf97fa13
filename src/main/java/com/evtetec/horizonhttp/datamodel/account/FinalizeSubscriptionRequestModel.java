/*
 * Builds the finalizeSubscription GraphQL mutation for the guest given by swid and vgid, selecting
 * the fields that FinalizeSubscriptionModel reads.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class FinalizeSubscriptionRequestModel extends BaseModel implements IGraphQlRequestModel {
    /**
     * The variable here is named $guestData, not $guest as in the other requests, so the Variables
     * field is named guestData to match. It has no !, so it is optional.
     */
    private final String query = "mutation FinalizeSubscription($guestData: GuestDataInput)" +
            " {  finalizeSubscription(guestData: $guestData) {" + FinalizeSubscriptionModel.RESPONSE_FIELDS + "  }}";
    private final Variables variables;

    public FinalizeSubscriptionRequestModel(String swid, String vgid) {
        GuestDataInputModel guestData = new GuestDataInputModel(swid, vgid);
        this.variables =  new Variables(guestData);
    }

    @Override
    public String getUrlTag() {
        return "finalizeSubscription";
    }

    private static class Variables {
        private final GuestDataInputModel guestData;

        public Variables(GuestDataInputModel guestData) {
            this.guestData = guestData;
        }
    }
}
