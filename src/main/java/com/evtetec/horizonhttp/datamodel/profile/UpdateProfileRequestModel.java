/*
 * Builds the updateProfile GraphQL mutation for one profile. Each editable value goes in as its
 * own variable next to the guest credentials. The reply asks for status plus a profile with
 * ProfileModel.RESPONSE_FIELDS, the shape ProfileResponseModel reads through its updateProfile
 * entry.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class UpdateProfileRequestModel extends BaseModel implements IGraphQlRequestModel {
    private final String query;
    private final Variables variables;

    /**
     * ratingLevel is stored as allowedRatingLevel to match the query variable's name.
     * onboardingFlags keeps the caller's array object rather than a copy.
     */
    public UpdateProfileRequestModel(String guestId, String guestToken,
                                     String profileId, String displayName,
                                     String ratingLevel, String avatarId,
                                     String[] onboardingFlags, String passcode)
    {
        // Only $guest and $profileId are marked required (!); the other variables are optional.
        // The arguments after profileId are separated by spaces, which GraphQL accepts because
        // commas are not significant there.
        query = "mutation UpdateProfile($guest: GuestDataInput!, $profileId: String!, $displayName: String, $allowedRatingLevel: String, $avatarId: String, $onboardingFlags: [String], $passcode: String) {" +
                " updateProfile(guestData: $guest, profileId: $profileId," +
                " displayName: $displayName" +
                " allowedRatingLevel: $allowedRatingLevel" +
                " avatarId: $avatarId" +
                " onboardingFlags: $onboardingFlags" +
                " passcode: $passcode) {" +
                "    status," +
                "    profile {" +
                ProfileModel.RESPONSE_FIELDS +
                "    }" +
                "  }" +
                "}";

        GuestDataInputModel guest = new GuestDataInputModel(guestId, guestToken);
        variables = new Variables(guest, profileId, displayName, ratingLevel, avatarId, onboardingFlags, passcode);
    }

    @Override
    public String getUrlTag() {
        return "updateProfile";
    }

    /**
     * Field names must mirror the query's variable names, including allowedRatingLevel, so a
     * rename on either side has to be made on both.
     */
    private static class Variables {
        private final GuestDataInputModel guest;
        private final String profileId;
        private String displayName;
        private String allowedRatingLevel;
        private String avatarId;
        private String[] onboardingFlags;
        private String passcode;

        public Variables(GuestDataInputModel guest, String profileId,
                         String displayName, String allowedRatingLevel,
                         String avatarId, String[] onboardingFlags, String passcode)
        {
            this.guest = guest;
            this.profileId = profileId;
            this.displayName = displayName;
            this.allowedRatingLevel = allowedRatingLevel;
            this.avatarId = avatarId;
            this.onboardingFlags = onboardingFlags;
            this.passcode = passcode;
        }
    }
}
