/*
 * Builds the GraphQL mutation that sets one content item's favorite flag for a profile. It asks
 * for the status and favorite fields listed in SaveFavoriteResponseModel, and the ids, flag and
 * guest credentials go in as variables.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class SaveFavoriteRequestModel extends BaseModel implements IGraphQlRequestModel {

    private final String query;
    private final Variables variables;

    public SaveFavoriteRequestModel(String contentId, String profileId, boolean isFavorited,
                                    String guestId, String guestToken) {

        // The content id is passed as variable $id and bound to the contentId argument, which is
        // why the Variables field is named id.
        query = "mutation SaveFavorite($id: String!, $profileId: String!, $isFavorited: Boolean!, $guest: GuestDataInput, $type: String) {" +
                "  saveFavorite(contentId: $id, profileId: $profileId, isFavorited: $isFavorited, guestData: $guest, contentType: $type) {" +
                SaveFavoriteResponseModel.RESPONSE_FIELDS +
                "  }" +
                "}";

        GuestDataInputModel guest = new GuestDataInputModel(guestId, guestToken);
        variables = new Variables(contentId, profileId, isFavorited, guest);
    }

    @Override
    public String getUrlTag() {
        return "saveFavorite";
    }

    /**
     * Fields mirror the $id, $profileId, $isFavorited and $guest variables. isFavorited is a
     * primitive, matching the required Boolean! in the query.
     */
    private static class Variables {
        private final String id;
        private final String profileId;
        private final boolean isFavorited;
        private final GuestDataInputModel guest;
        private Variables(String id, String profileId, boolean isFavorited, GuestDataInputModel guest) {
            this.id = id;
            this.profileId = profileId;
            this.isFavorited = isFavorited;
            this.guest = guest;
        }
    }
}
