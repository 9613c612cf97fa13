/*
 * Builds the GraphQL mutation that requests a live TV token for one channel. It wraps the access
 * token and swid as guest data and selects the fields named in
 * StreamingTokenResponseModel.RESPONSE_FIELDS.
 */
package com.evtetec.horizonhttp.datamodel;

import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class StreamingTokenRequestModel extends BaseModel implements IGraphQlRequestModel
{
    private final Variables variables;

    private final String query =
            "mutation StreamingToken($guest: GuestDataInput!, $channelId: String!) {" +
                 " createLiveTvToken(guestData: $guest, channelId: $channelId) {" + StreamingTokenResponseModel.RESPONSE_FIELDS + "  }" +
            "}";

    public StreamingTokenRequestModel(String accessToken, String swid, String channelId)
    {
        GuestDataInputModel guestDataInputModel = new GuestDataInputModel(accessToken, swid);
        variables = new Variables(guestDataInputModel, channelId);
    }

    @Override
    public String getUrlTag()
    {
        return "createLiveTvToken";
    }

    /**
     * The field names guest and channelId match the $guest and $channelId variables in the
     * mutation, so rename both sides together.
     */
    private static class Variables
    {
        private final GuestDataInputModel guest;
        private final String channelId;

        Variables(GuestDataInputModel guest, String channelId)
        {
            this.guest = guest;
            this.channelId = channelId;
        }
    }
}
