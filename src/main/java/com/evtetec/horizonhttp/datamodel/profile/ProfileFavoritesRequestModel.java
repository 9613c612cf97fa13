/*
 * Builds a GraphQL favorites query for one profile. The query text embeds the response field list
 * kept in ProfileFavoritesResponseModel, and the guest credentials, profile id and page size
 * travel as separate variables.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class ProfileFavoritesRequestModel extends BaseModel implements IGraphQlRequestModel {
    private final String query;
    private final Variables variables;

    public ProfileFavoritesRequestModel(String guestId, String guestToken, String profileId, int pageSize) {
        // Only $profileId is declared non-null (String!); $guest and $pageSize may be null.
        query = "query Favorites($guest: GuestDataInput, $profileId: String!, $pageSize: Int) {" +
                "  favorites(guestData:$guest, profileId: $profileId, pageSize: $pageSize) {" +
                ProfileFavoritesResponseModel.RESPONSE_FIELDS +
                "  }" +
                "}";

        GuestDataInputModel guest = new GuestDataInputModel(guestId, guestToken);
        variables = new Variables(guest, profileId, pageSize);
    }

    @Override
    public String getUrlTag() {
        return "favorites";
    }

    /**
     * Field names mirror the query's $guest, $profileId and $pageSize variables, so renaming one
     * side without the other breaks the match.
     */
    private static class Variables {
        private final GuestDataInputModel guest;
        private final String profileId;
        private final int pageSize;

        Variables(GuestDataInputModel guest, String profileId, int pageSize) {
            this.guest = guest;
            this.profileId = profileId;
            this.pageSize = pageSize;
        }
    }
}
