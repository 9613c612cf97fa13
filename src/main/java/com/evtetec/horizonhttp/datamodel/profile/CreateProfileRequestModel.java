/*
 * Builds a GraphQL mutation that creates a profile and returns its status plus the new profile's
 * fields. The constructor wraps the guest id and token in a GuestDataInputModel, then packs it
 * with the display name, gender, dob and avatar id into Variables. The Variables field names match
 * the query's $-parameters. getUrlTag supplies createProfile as the request tag.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class CreateProfileRequestModel extends BaseModel implements IGraphQlRequestModel {

    /**
     * Only $guest and $displayName are required; gender, dob and avatarId are optional in the
     * signature, and the profile block lists the fields the reply carries.
     */
    private final String query = "mutation CreateProfile($guest: GuestDataInput!, $displayName: String!, $gender: String, $dob: Int, $avatarId: String) {  " +
            "createProfile(guestData: $guest, displayName: $displayName, gender: $gender, dob: $dob, avatarId: $avatarId) {" +
            "    status," +
            "    profile {id, displayName, isOwner, gender, hasPasscode, allowedRatingLevel, avatarId, onboardingFlags, birthday" +
            "    }" +
            "  }" +
            "}";

    private final Variables variables;

    public CreateProfileRequestModel(String guestId, String disneyIdToken, String displayName, String gender, int dob, String avatarId) {
        final GuestDataInputModel guest = new GuestDataInputModel(guestId, disneyIdToken);
        variables = new Variables(guest, displayName, gender, dob, avatarId);
    }

    @Override
    public String getUrlTag() {
        return "createProfile";
    }

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private static class Variables {

        private final GuestDataInputModel guest;
        private final String displayName;
        private final String gender;
        // A primitive int cannot be null, so the optional $dob is never left out. A caller without
        // a date still has to pass some int, such as 0.
        private final int dob;
        private final String avatarId;

        public Variables(GuestDataInputModel guest, String displayName, String gender, int dob, String avatarId) {
            this.guest = guest;
            this.displayName = displayName;
            this.gender = gender;
            this.dob = dob;
            this.avatarId = avatarId;
        }
    }
}
