/*
 * Builds a GraphQL mutation that deletes one profile and asks for a status back. The constructor
 * turns the user id and access token into a GuestDataInputModel and stores it with the profile id
 * in Variables, matching $guest and $profileId in the query. getUrlTag returns deleteProfile.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class DeleteProfileRequestModel extends BaseModel implements IGraphQlRequestModel {

    /**
     * Both $guest and $profileId are declared String!/GuestDataInput! here, so neither value may
     * be null.
     */
    private final String query =  "mutation DeleteProfile($guest: GuestDataInput!, $profileId: String!) {  " +
            "deleteProfile(guestData: $guest, profileId: $profileId) {" +
            "status" +
            "  }" +
            "}" ;

    private final Variables variables;

    public DeleteProfileRequestModel(String userId, String accessToken, String profileId){
        final GuestDataInputModel guest = new GuestDataInputModel(userId, accessToken);
        variables = new Variables(guest, profileId);
    }

    @Override
    public String getUrlTag() {
        return "deleteProfile";
    }

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private static class Variables {

        private final GuestDataInputModel guest;
        private final String profileId;

        public Variables(GuestDataInputModel guest, String profileId) {
            this.guest = guest;
            this.profileId = profileId;
        }

    }
}
