/*
 * Builds the GraphQL query that lists a guest's profiles. It asks for the fields in
 * ProfileModel.RESPONSE_FIELDS, so each entry of the reply matches ProfileModel. The guest id and
 * token go in as the $guest variable.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class ProfilesRequestModel extends BaseModel implements IGraphQlRequestModel {
    private final String query;
    private final Variables variables;

    public ProfilesRequestModel(String guestId, String guestToken) {
        // $guest is declared nullable (GuestDataInput without !), and the query takes no other
        // variables.
        query = "query Profiles($guest: GuestDataInput) { " +
                " profiles(guestData: $guest) {" +
                ProfileModel.RESPONSE_FIELDS +
                "  }" +
                "}";

        GuestDataInputModel guest = new GuestDataInputModel(guestId, guestToken);
        variables = new Variables(guest);
    }

    @Override
    public String getUrlTag() {
        return "profiles";
    }

    private static class Variables {
        private final GuestDataInputModel guest;

        public Variables(GuestDataInputModel guest) {
            this.guest = guest;
        }
    }
}
