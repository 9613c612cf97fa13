/*
 * Decodes a profiles query reply; getProfiles returns a fresh empty list when data or its list is
 * absent, and otherwise the decoded list itself.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

import java.util.ArrayList;
import java.util.List;

public class ProfilesModel extends GraphQlBaseResponseModel {
    private static class Profiles {
        private List<ProfileModel> profiles;
    }

    private Profiles data;

    public List<ProfileModel> getProfiles() {
        if (data == null || data.profiles == null) {
            return new ArrayList<>();
        } else {
            return data.profiles;
        }
    }
}
