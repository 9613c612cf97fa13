/*
 * Builds a registerGuest GraphQL mutation whose selection set is SocialGuestModel.RESPONSE_FIELDS,
 * so the reply parses into SocialGuestModel. The constructor is private, so a request exists only
 * through the four static factories. Each factory copies the shared profile fields (name, email,
 * language, dob, gender) into the $guest variable plus the credentials of one sign-up provider.
 * Fields belonging to other providers stay null. getSwid and getAccessToken read back the One ID
 * credentials, and both are null for requests from the other factories.
 */
package com.evtetec.horizonhttp.datamodel.session;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;

/**
 * Request Model To Facilitate GraphQL Request For RegisterGuest Mutation
 */
public class SocialSignUpRequestModel extends BaseModel implements IGraphQlRequestModel {

    /**
     * Gson writes this as variables.guest, matching the $guest name in the mutation.
     */
    private static class Variables {
        private final Guest guest;

        public Variables(Guest guest) {
            this.guest = guest;
        }
    }

    @Override
    public String getUrlTag() {
        // Returns the mutation's name, matching registerGuest in the query text.
        return "registerGuest";
    }

    private static class Guest {
        private String email;
        private String firstName;
        private String lastName;
        private String language;
        private String gender;
        /**
         * A primitive long, so it is always sent, with 0 if a caller passes 0. No unit conversion
         * happens in this class.
         */
        private long dob;
        private String swid;
        private String idToken;
        private String accessToken;
        private String fbAccessToken;
        private String fbUserId;
    }

    /**
     * Maps each choice to the string sent in the request. For example, Gender.Female is sent as
     * "f" and Gender.Unknown as "unknown".
     */
    public enum Gender {
        Male("m"), Female("f"), Unknown("unknown");

        private String value;

        Gender(String val) {
            value = val;
        }

        public String getValue() {
            return value;
        }
    }


    private final String query;
    private final Variables variables;

    /**
     * Private, so every request carries one provider's credentials set by a factory.
     */
    private SocialSignUpRequestModel() {
        query =
                "mutation RegisterGuest($guest: GuestInput) { " +
                " registerGuest(guestData: $guest) {" +
                SocialGuestModel.RESPONSE_FIELDS +
                "  }}";

        Guest guest = new Guest();
        variables = new Variables(guest);
    }


    public static SocialSignUpRequestModel createForOneId(
            String firstName,
            String lastName,
            String email,
            String language,
            long dob,
            Gender gender,
            String swid,
            String accessToken) {

        SocialSignUpRequestModel requestModel = new SocialSignUpRequestModel();
        // Local alias for the Guest held by the final variables field; writes through it change
        // the request itself.
        Guest guest = requestModel.variables.guest;

        guest.firstName = firstName;
        guest.lastName = lastName;
        guest.email = email;
        guest.language = language;
        guest.dob = dob;
        // The enum becomes its short string here. A null gender throws NullPointerException at
        // this call.
        guest.gender = gender.getValue();
        guest.swid = swid;
        guest.accessToken = accessToken;

        return requestModel;
    }

    /**
     * Same profile fields as the One ID factory, but sends fbAccessToken and fbUserId in place of
     * swid and accessToken.
     */
    public static SocialSignUpRequestModel createForFacebook(
            String firstName,
            String lastName,
            String email,
            String language,
            long dob,
            Gender gender,
            String fbAccessToken,
            String fbUserId) {

        SocialSignUpRequestModel requestModel = new SocialSignUpRequestModel();
        Guest guest = requestModel.variables.guest;

        guest.firstName = firstName;
        guest.lastName = lastName;
        guest.email = email;
        guest.language = language;
        guest.dob = dob;
        guest.gender = gender.getValue();
        guest.fbAccessToken = fbAccessToken;
        guest.fbUserId = fbUserId;

        return requestModel;
    }

    public static SocialSignUpRequestModel createForGoogle(
            String firstName,
            String lastName,
            String email,
            String language,
            long dob,
            Gender gender,
            String idToken) {

        SocialSignUpRequestModel requestModel = new SocialSignUpRequestModel();
        Guest guest = requestModel.variables.guest;

        guest.firstName = firstName;
        guest.lastName = lastName;
        guest.email = email;
        guest.language = language;
        guest.dob = dob;
        guest.gender = gender.getValue();
        guest.idToken = idToken;

        return requestModel;
    }

    /**
     * Sets the same fields as createForGoogle, so the two factories build identical requests for
     * equal arguments.
     */
    public static SocialSignUpRequestModel createForOpenIdAppAuth(
            String firstName,
            String lastName,
            String email,
            String language,
            long dob,
            Gender gender,
            String idToken) {

        SocialSignUpRequestModel requestModel = new SocialSignUpRequestModel();
        Guest guest = requestModel.variables.guest;

        guest.firstName = firstName;
        guest.lastName = lastName;
        guest.email = email;
        guest.language = language;
        guest.dob = dob;
        guest.gender = gender.getValue();
        guest.idToken = idToken;

        return requestModel;
    }


    /**
     * Non-null only for requests built by createForOneId, the only factory that sets swid.
     */
    public String getSwid() {
        return variables.guest.swid;
    }


    /**
     * Non-null only for requests built by createForOneId. The Facebook factory stores its token in
     * fbAccessToken.
     */
    public String getAccessToken() {
        return variables.guest.accessToken;
    }
}
