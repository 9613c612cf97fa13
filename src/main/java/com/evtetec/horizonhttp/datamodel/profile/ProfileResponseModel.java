/*
 * Decodes the reply to a profile create or update mutation and exposes its status and profile,
 * whichever of the two entries is present.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

public class ProfileResponseModel extends GraphQlBaseResponseModel {
    private static class ProfileMutationData {
        private boolean status = false;
        private ProfileModel profile = null;
    }

    private static class Data {
        private ProfileMutationData createProfile, updateProfile;
    }

    /**
     * Shared by all instances; nothing here writes to it, so it keeps status false and profile
     * null.
     */
    private static final ProfileMutationData NO_MUTATION_DATA = new ProfileMutationData();

    private Data data;

    /**
     * Prefers createProfile over updateProfile. With neither, it falls back to NO_MUTATION_DATA,
     * so getStatus gives false and getProfile gives null instead of throwing.
     */
    private ProfileMutationData getMutationData() {
        if (hasCreateProfileData()) {
            return data.createProfile;
        } else if (hasUpdateProfileData()) {
            return data.updateProfile;
        } else {
            return NO_MUTATION_DATA;
        }
    }

    private boolean hasCreateProfileData() {
        return data != null && data.createProfile != null;
    }

    private boolean hasUpdateProfileData() {
        return data != null && data.updateProfile != null;
    }

    public ProfileModel getProfile() {
        return getMutationData().profile;
    }

    public boolean getStatus() {
        return getMutationData().status;
    }
}
