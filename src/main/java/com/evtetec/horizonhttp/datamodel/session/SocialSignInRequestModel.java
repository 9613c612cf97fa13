/*
 * Builds a signInGuest GraphQL mutation whose selection set is SocialGuestModel.RESPONSE_FIELDS,
 * so the reply parses into SocialGuestModel. The constructor makes an empty Guest for the $guest
 * variable. Each static factory then fills only the credentials of one sign-in provider and leaves
 * the rest null. A request made with the public constructor alone sends a guest with every field
 * null.
 */
package com.evtetec.horizonhttp.datamodel.session;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;

/**
 * Request Model To Facilitate GraphQL Request For SignInGuest Mutation
 */
public class SocialSignInRequestModel extends BaseModel implements IGraphQlRequestModel {

    /**
     * Gson writes this as variables.guest, matching the $guest name in the mutation.
     */
    private static class Variables {
        private final SocialSignInRequestModel.Guest guest;

        public Variables(SocialSignInRequestModel.Guest guest) {
            this.guest = guest;
        }
    }

    @Override
    public String getUrlTag() {
        // Returns the mutation's name, matching signInGuest in the query text.
        return "signInGuest";
    }

    /*
    Request Variables Section
     */
    private static class Guest {
        /**
         * Each factory fills only its provider's fields: swid and accessToken, or idToken, or
         * fbUserId and fbAccessToken.
         */
        private String swid;
        private String accessToken;
        private String idToken;
        private String fbUserId;
        private String fbAccessToken;
    }

    private final String query;
    private final Variables variables;


    /*
    Constructors
     */
    public SocialSignInRequestModel() {
        // $guest is declared as nullable GuestInput, the same input type the sign-up mutation
        // uses.
        query =
                "mutation SignInGuest($guest: GuestInput) { " +
                " signInGuest(guestData: $guest) {" +
                SocialGuestModel.RESPONSE_FIELDS +
                "  }}";

        SocialSignInRequestModel.Guest guest = new SocialSignInRequestModel.Guest();
        variables = new SocialSignInRequestModel.Variables(guest);
    }


    public static SocialSignInRequestModel createForOneId(String swid, String accessToken) {
        SocialSignInRequestModel requestModel = new SocialSignInRequestModel();
        // The factories write through the final variables reference into the Guest made by the
        // constructor, so no extra copy exists.
        requestModel.variables.guest.swid = swid;
        requestModel.variables.guest.accessToken = accessToken;
        return requestModel;
    }

    public static SocialSignInRequestModel createForFacebook(String fbUserId, String fbAccessToken) {
        SocialSignInRequestModel requestModel = new SocialSignInRequestModel();
        requestModel.variables.guest.fbUserId = fbUserId;
        requestModel.variables.guest.fbAccessToken = fbAccessToken;
        return requestModel;
    }

    public static SocialSignInRequestModel createForGoogle(String idToken) {
        SocialSignInRequestModel requestModel = new SocialSignInRequestModel();
        requestModel.variables.guest.idToken = idToken;
        return requestModel;
    }

    /**
     * Sets the same idToken field as createForGoogle, so the two factories build identical
     * requests.
     */
    public static SocialSignInRequestModel createForOpenIdAppAuth(String idToken) {
        SocialSignInRequestModel requestModel = new SocialSignInRequestModel();
        requestModel.variables.guest.idToken = idToken;
        return requestModel;
    }
}
