/*
 * Builds a GraphQL mutation that checks a passcode against a profile, sending the passcode,
 * profile id and guest data. The constructor wraps the guest id and token in a GuestDataInputModel
 * and passes it last to Variables. Only the Variables field names, not their order, must match
 * $passcode, $profileId and $guest. getUrlTag returns checkProfilePasscode.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class PasscodeCheckRequestModel extends BaseModel implements IGraphQlRequestModel {

    /**
     * Here $guest is declared optional (GuestDataInput with no !), as are the passcode and profile
     * id, so any of them may be sent as null.
     */
    private final String query = "mutation CheckProfilePasscode($passcode: String, $profileId: String, $guest: GuestDataInput) {  " +
            "checkProfilePasscode(passcode: $passcode, profileId: $profileId, guestData: $guest) {" +
            "    status," +
            "  }" +
            "}";

    private final Variables variables;

    public PasscodeCheckRequestModel(String guestId, String disneyIdToken, String passcode, String profileId) {
        final GuestDataInputModel guest = new GuestDataInputModel(guestId, disneyIdToken);
        variables = new Variables(passcode, profileId, guest);
    }

    @Override
    public String getUrlTag() {
        return "checkProfilePasscode";
    }

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private static class Variables {

        private final String passcode;
        private final String profileId;
        private final GuestDataInputModel guest;


        public Variables(String passcode, String profileId, GuestDataInputModel guest) {
            this.passcode = passcode;
            this.profileId = profileId;
            this.guest = guest;

        }

    }
}
