/*
 * Caches the account's profiles and tracks which one is the owner and which is active.
 * refreshProfiles replaces the cache from the server and finds the owner and active profile again,
 * the active one by matching the previous active id. setActiveProfileById and clearActiveProfile
 * change only the local selection, and addNewProfile appends to the local list without a server
 * call. getProfiles returns the cached list itself, so callers' changes reach the cache.
 */
package com.evtetec.disneylife.managers.authentication;

import com.android.volley.Response;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfilesModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.ArrayList;
import java.util.List;

public class UserProfiles {

    private static final String TAG = UserProfiles.class.getSimpleName();

    private HorizonAppBase _horizonApp = HorizonAppBase.getInstance();

    private ProfileModel _ownerProfile;
    private ProfileModel _activeProfile;
    private List<ProfileModel> _profiles = new ArrayList<>();

    void refreshProfiles(final AuthManager.ProfilesRefreshListener callback) {
        _horizonApp.getHttpClient().getAllProfiles(

            new Response.Listener<ProfilesModel>() {
                @Override
                public void onResponse(ProfilesModel profilesModel) {
                    List<ProfileModel> profiles = profilesModel.getProfiles();

                    // setProfiles ignores null, and the list is then re-read from _profiles. A
                    // null list from the server therefore gives the callback the previous cache.
                    setProfiles(profiles);
                    profiles = _profiles;

                    Log.d(TAG, "refreshProfiles: success with " + profiles.size() + " profiles");

                    if (callback != null) {
                        callback.onProfilesRefreshed(profiles);
                    }
                }
            },

            new Response.Listener<HorizonHttpError>() {
                @Override
                public void onResponse(HorizonHttpError errorResp) {
                    Log.d(TAG, "refreshProfiles: error");

                    if (callback != null) {
                        callback.onProfilesError(errorResp);
                    }
                }
            }
        );
    }

    /**
     * The active id is captured before the reset. If that profile is absent from the new list, the
     * active profile becomes null. If several profiles are owners, the last one in the list wins.
     */
    private void setProfiles(List<ProfileModel> profiles) {
        if (profiles == null) {
            return;
        }

        _profiles = profiles;

        //so we can still remember which profile is the active
        String activeId = null;
        if (_activeProfile != null) {
            activeId = _activeProfile.getId();
        }

        _ownerProfile = null;
        _activeProfile = null;

        for (ProfileModel profile : _profiles) {
            if (profile.isOwner()) {
                _ownerProfile = profile;
            }

            if (activeId != null && activeId.equals(profile.getId())) {
                _activeProfile = profile;
            }
        }
    }

    int getProfilesCount()  { return _profiles.size(); }
    List<ProfileModel> getProfiles() { return _profiles; }
    ProfileModel getOwnerProfile() { return _ownerProfile; }
    ProfileModel getActiveProfile() { return _activeProfile;}

    /**
     * A null or unknown id leaves the current active profile unchanged. If ids repeat, the last
     * match wins.
     */
    void setActiveProfileById(String profileId) {
        if (profileId == null) {
            return;
        }

        for (ProfileModel profile : _profiles) {
            if (profileId.equals(profile.getId())) {
                _activeProfile = profile;
            }
        }
    }

    void clearActiveProfile() { _activeProfile = null; }

    /**
     * Does not check for duplicates and does not update the owner or active profile.
     */
    void addNewProfile(ProfileModel profile) {
        _profiles.add(profile);
    }

}
