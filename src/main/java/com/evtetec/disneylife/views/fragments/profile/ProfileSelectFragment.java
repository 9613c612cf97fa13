/*
 * Shows the signed-in account's profiles in a grid and turns a tap into either a profile login or
 * a request to create a profile. Once the view exists, a signed-in user's profiles are refreshed
 * through AuthManager and turned into display items, with the owner first and an add tile while
 * fewer than six profiles exist. A signed-out user is sent back to the auth flow instead. Tapping
 * a profile makes it active and, after any passcode prompt, records analytics, routes to main or
 * onboarding, and fetches live TV channels into the app singleton. Tapping the add tile is gated
 * by the owner's passcode.
 */
package com.evtetec.disneylife.views.fragments.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.ProfileAdapter;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.fragments.BaseAuthFragment;
import com.evtetec.horizonhttp.datamodel.items.ChannelModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class ProfileSelectFragment extends BaseAuthFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = ProfileSelectFragment.class.getSimpleName();

    @Override
    public String getFragmentName() { return TAG; }
    @Override
    protected String getAnalyticsPageName() { return CTOPageNames.SELECT_PROFILE; }
    @Override
    protected String getOmnitureAnalyticsPageName() {return OmniturePageNames.SELECT_PROFILE;}
    @Override
    protected CTOPageIdSource getAnalyticsPageSource() { return CTOPageIdSource.Colllection; }

    /**
     * Filled by RoboGuice view injection from the layout inflated in onCreateView; the code below
     * uses them only after super.onViewCreated has run.
     */
    @InjectView(R.id.profileselect_list) private GridView _profileList;
    @InjectView(R.id.profile_onboarding_group) private LinearLayout _onboardingGroup;

    /**
     * Stays null until the first profile refresh succeeds, and each later refresh replaces it;
     * onItemClick ignores taps while it is null.
     */
    private ProfileAdapter _adapter;

    @Inject private RenderingEngine _renderingEngine;
    @Inject AuthManager _authManager;

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_profileselect, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _profileList.setOnItemClickListener(this);

        // The indicator is hidden only by the refresh callback, on either success or error.
        showProgressIndicator();

        if (_authManager.isSignedIn()) {
            Log.d(TAG, "isSignedIn - getting all profiles");
            getAllProfiles();
        } else {
            Log.d(TAG, "restarting auth flow");
            getAuthActivity().restartAuthFlow();
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Back shows the exit dialog instead of leaving this screen, and returning true reports
        // the press as handled.
        getAuthActivity().showExitDialog();
        return true;
    }

    private void getAllProfiles() {
        // On success the grid is rebuilt from the new list. On error only the indicator is hidden
        // and the grid keeps its current adapter; on first load there is none, so taps are
        // ignored.
        _authManager.refreshProfiles(new AuthManager.ProfilesRefreshListener() {
            @Override
            public void onProfilesRefreshed(List<ProfileModel> profiles) {
                Log.d(TAG, "Profiles: " + profiles);

                setupAdapter(profiles);

                hideProgressIndicator();
            }

            @Override
            public void onProfilesError(HorizonHttpError error) {
                Log.d(TAG, "Profiles Error: " + error);

                hideProgressIndicator();
                error.printStackTrace();
            }
        });
    }

    /**
     * Builds the grid items in order: the owner, then the other profiles in list order, then an
     * optional add tile as the last item. Grid positions therefore index straight into this list.
     */
    private void setupAdapter(List<ProfileModel> profiles) {
        ArrayList<ProfileAdapter.ProfileDisplay> profileDisplays = new ArrayList<>();
        ProfileModel owner = _authManager.getOwnerProfile();

        addProfileToDisplayList(owner, profileDisplays);

        // The owner is skipped by reference comparison, so it appears once only when the refreshed
        // list holds the same object that getOwnerProfile returned.
        for (ProfileModel profile : profiles) {
            if (profile != owner) {
                addProfileToDisplayList(profile, profileDisplays);
            }
        }

        // The check counts the refreshed list as passed in. For example, 5 profiles give 5 (or 6)
        // tiles plus the add tile, while 6 profiles give no add tile.
        if (profiles.size() < 6) { // Display add profile button
            profileDisplays.add(ProfileAdapter.ProfileDisplay.createAddButton());
        }

        _adapter = new ProfileAdapter(profileDisplays, _renderingEngine);
        _profileList.setAdapter(_adapter);
    }

    private void addProfileToDisplayList(ProfileModel profile, List<ProfileAdapter.ProfileDisplay> profileDisplays) {
        // fetch the avatar associated with the profile
        profileDisplays.add(ProfileAdapter.ProfileDisplay.createForProfile(profile, _authManager.getAvatarForId(profile.getAvatarId())));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (_adapter == null) return;

        // Analytics is recorded after loadProfile has started the flow and receives the raw grid
        // position, where 0 is the owner.
        loadProfile(position);

        horizonApp.getAnalyticsManager().trackBeginUserFlowProfileSelect(position);
    }

    /**
     * Two cases. The add tile is passcode-gated by the owner and leads to profile creation. A
     * profile tile becomes active and, after any passcode, goes through profileSelected.
     */
    private void loadProfile(final int position) {
        ProfileAdapter.ProfileDisplay profileDisplay = _adapter.getItem(position);

        if (profileDisplay.isAddButton()) {
            ProfileModel owner = _adapter.getOwner().getProfile();

            horizonApp.getAnalyticsManager().trackProfileAddAction();

            if (owner.hasPasscode()) {
                getAuthActivity().showPasscode(owner, true, new PasscodeFragment.PasscodeListener() {
                    @Override
                    public void onPasscodeEntered(String enteredPasscode) {
                    }

                    @Override
                    public void onPasscodeVerified(ProfileModel owner, boolean wasSuccessful) {
                        // A failed passcode leaves the user on the prompt and does nothing here.
                        if (!wasSuccessful) return;
                        // The back-stack pop is wrapped so that a failure there is only printed
                        // and the create-profile screen still opens.
                        try {
                            getFragmentManager().popBackStack();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        getAuthActivity().showCreateProfile(false);
                    }

                    @Override
                    public void onPasscodeBackedOut() {
                    }
                });
            } else {
                getAuthActivity().showCreateProfile(false);
            }
        } else {
            ProfileModel profile = profileDisplay.getProfile();

            // The profile becomes active before any passcode prompt. profileSelected then sets it
            // again using the profile handed back by the listener.
            _authManager.setActiveProfileById(profile.getId());

            if (profile.hasPasscode()) {
                getAuthActivity().showPasscode(profile, true, new PasscodeFragment.PasscodeListener() {
                    @Override
                    public void onPasscodeEntered(String enteredPasscode) {
                    }

                    @Override
                    public void onPasscodeVerified(ProfileModel profile, boolean wasSuccessful) {
                        if (!wasSuccessful) return;

                        profileSelected(profile);
                    }

                    @Override
                    public void onPasscodeBackedOut() {
                    }
                });
            } else {
                profileSelected(profile);
            }
        }
    }

    /**
     * Common end of a login: it activates the profile, tracks it (the id is passed for both
     * arguments), and then chooses the next screen.
     */
    private void profileSelected(ProfileModel profile) {
        _authManager.setActiveProfileById(profile.getId());

        horizonApp.getAnalyticsManager().trackProfileLogin(profile.getId(), profile.getId());

        // A profile that has not completed the "welcome_profile" onboarding step goes to
        // onboarding with its avatar, and every other profile goes to the main screen.
        if (profile.getOnboardingCompletedFlag("welcome_profile")) {
            getAuthActivity().navigateToMain();
        } else {
            getAuthActivity().showProfileOnboarding(profile, _authManager.getAvatarForId(profile.getAvatarId()));
        }

        // The channel request starts after navigation has been asked for and finishes
        // asynchronously.
        requestLiveTvChannels();

    }


	/**
	 * Fetches the channel list over the app's HTTP client and stores it in the HorizonAppBase
	 * singleton on success; an error leaves any stored channels unchanged.
	 */
	public void requestLiveTvChannels() {
		horizonApp.getHttpClient().getChannels(new Response.Listener<ArrayList<ChannelModel>>() {
			@Override
			public void onResponse(ArrayList<ChannelModel> channels) {
				horizonApp.setChannels(channels);
			}

		}, new Response.Listener<HorizonHttpError>() {
			@Override
			public void onResponse(HorizonHttpError error) {

				if (error != null) {

					boolean isTimeoutError = error.getError() instanceof TimeoutError;


				}
			}
		});


	}

}
