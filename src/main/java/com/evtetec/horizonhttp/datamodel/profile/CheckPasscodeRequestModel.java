/*
 * Builds a GraphQL mutation request that asks whether a passcode matches a profile. The
 * constructor wraps the guest id and token in a GuestDataInputModel and stores it with the
 * passcode and profile id in a Variables object. The fixed query refers to those values as $guest,
 * $passcode and $profileId, so the Variables field names must keep matching them. getUrlTag
 * supplies checkProfilePasscode as the request tag.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class CheckPasscodeRequestModel extends BaseModel implements IGraphQlRequestModel {

    /**
     * Only $guest is required (GuestDataInput!); passcode and profileId may be sent as null.
     */
    private final String query = "mutation CheckPasscode($guest: GuestDataInput!, $passcode: String, $profileId: String) {  " +
            "checkProfilePasscode(guestData: $guest, passcode: $passcode, profileId: $profileId) {" +
            "status  }" +
            "}";

    private final Variables variables;

    public CheckPasscodeRequestModel(String guestId, String disneyIdToken, String passcode, String profileId) {
        final GuestDataInputModel guest = new GuestDataInputModel(guestId, disneyIdToken);
        variables = new Variables(guest, passcode, profileId);
    }

    @Override
    public String getUrlTag() {
        return "checkProfilePasscode";
    }

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private static class Variables {

        private final GuestDataInputModel guest;
        private final String passcode;
        private final String profileId;


        public Variables(GuestDataInputModel guest, String passcode, String profileId) {
            this.guest = guest;
            this.passcode = passcode;
            this.profileId = profileId;
        }

    }
}
