/*
 * Builds a GraphQL request for a profile's recent activity. The constructor wraps the access token
 * and swid in a GuestDataInputModel and packs it, together with the filter arguments, into
 * Variables. query holds a fixed document whose selection set comes from
 * RecentActivityResponseModel.RESPONSE_FIELDS, which keeps the request and the response parsing in
 * step.
 */
package com.evtetec.horizonhttp.datamodel;

import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class RecentActivityRequestModel extends BaseModel implements IGraphQlRequestModel
{
    private final Variables variables;
    /**
     * Only guestData and profileId are declared non-null; limit, types and rootContentId are
     * optional in the query, so a null types or rootContentId is permitted.
     */
    private final String query =
            "query RecentActivity(" +
                    "$guestData: GuestDataInput!, " +
                    "$profileId: String!, " +
                    "$limit: Int, " +
                    "$types: String, " +
                    "$rootContentId: String" +
                    ") {" +
                "  recentActivity(" +
                        "profileId: $profileId, " +
                        "guestData: $guestData, " +
                        "limit: $limit, " +
                        "types: $types, " +
                        "rootContentId: $rootContentId" +
                ") {" + RecentActivityResponseModel.RESPONSE_FIELDS + "  }" +
            "}";

    public RecentActivityRequestModel(String accessToken, String swid, String profileId, int limit, String types, String rootContentId)
    {
        GuestDataInputModel guestDataInputModel = new GuestDataInputModel(accessToken, swid);
        variables = new Variables(guestDataInputModel, profileId, limit, types, rootContentId);
    }

    @Override
    public String getUrlTag()
    {
        return "recentActivity";
    }

    /**
     * Each field name matches a $-variable declared in query, so keep them identical when renaming
     * either side.
     */
    private static class Variables
    {
        private final GuestDataInputModel guestData;
        private final String profileId;
        private int limit = 10;
        private String types;
        private String rootContentId;

        Variables(GuestDataInputModel guestData, String profileId, int limit, String types, String rootContentId)
        {
            this.guestData = guestData;
            this.profileId = profileId;
            this.limit = limit;
            this.types = types;
            this.rootContentId = rootContentId;
        }
    }
}
