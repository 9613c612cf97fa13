/*
 * Builds the GraphQL mutation that submits a terms-of-service version for a guest. The constructor
 * wraps the access token and swid as guest data and pairs them with tosVersion. The selection
 * comes from UpdateTosResponseModel.RESPONSE_FIELDS.
 */
package com.evtetec.horizonhttp.datamodel;

import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class UpdateTosRequestModel extends BaseModel implements IGraphQlRequestModel
{
    private final Variables variables;

    private final String query =
            "mutation UpdateTos($guest: GuestDataInput!, $tosVersion: String!) { " +
                "tos(guestData: $guest, tosVersion: $tosVersion) {" + UpdateTosResponseModel.RESPONSE_FIELDS + "  }" +
            "}";

    public UpdateTosRequestModel(String accessToken, String swid, String tosVersion)
    {
        GuestDataInputModel guestDataInputModel = new GuestDataInputModel(accessToken, swid);
        variables = new Variables(guestDataInputModel, tosVersion);
    }

    @Override
    public String getUrlTag()
    {
        return "updateTos";
    }

    /**
     * guest and tosVersion mirror the $guest and $tosVersion variables, both of which the mutation
     * declares non-null.
     */
    private static class Variables
    {
        private final GuestDataInputModel guest;
        private final String tosVersion;

        Variables(GuestDataInputModel guest, String tosVersion)
        {
            this.guest = guest;
            this.tosVersion = tosVersion;
        }
    }
}
