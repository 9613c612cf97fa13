/*
 * Builds the createPaymentToken GraphQL mutation. Its selection set is
 * PaymentSessionTokenModel.RESPONSE_FIELDS, so the reply parses into that model. The guest id and
 * session token are wrapped in a GuestDataInputModel and sent as the non-null $guest variable.
 */
package com.evtetec.horizonhttp.datamodel.session;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;

public class PaymentSessionTokenRequestModel extends BaseModel
        implements IGraphQlRequestModel {

    private static class Variables {
        private final GuestDataInputModel guest;

        Variables(GuestDataInputModel guest) {
            this.guest = guest;
        }
    }

    @Override
    public String getUrlTag() {
        // Returns the mutation's name rather than a path.
        return "createPaymentToken";
    }

    private final String query;
    private final Variables variables;

    /**
     * @param guestId      Guest Id
     * @param sessionToken Guest Session Token
     */
    public PaymentSessionTokenRequestModel(String guestId, String sessionToken) {
        // The selection set is pulled in from the response model so request and parser name the
        // same fields.
        query =
                "mutation CreatePaymentToken($guest: GuestDataInput!) { " +
                        " createPaymentToken(guestData: $guest) {" +
                        PaymentSessionTokenModel.RESPONSE_FIELDS +
                        "  }}";

        GuestDataInputModel guest = new GuestDataInputModel(guestId, sessionToken);
        // Gson names the nested object after this field, giving variables.guest to match $guest.
        variables = new Variables(guest);
    }
}
