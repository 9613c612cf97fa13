/*
 * Shows the account's profiles, minus the owner, in a grid so one can be picked for parental
 * controls, plus an add tile while the account holds fewer than six profiles. Each resume
 * refreshes the profiles through the auth manager and rebuilds the grid's adapter from the result.
 * The progress indicator shown in onViewCreated is hidden by either refresh callback. A tap on a
 * profile opens its parental controls. A tap on the add tile starts profile creation, behind the
 * owner's passcode when one is set.
 */
package com.evtetec.disneylife.views.fragments.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.ProfileAdapter;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.fragments.BaseAnalyticsFragment;
import com.evtetec.disneylife.views.fragments.profile.PasscodeFragment;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Acts as its own grid click listener, registered in onViewCreated before any adapter exists.
 */
public class ParentalControlsSelectionFragment extends BaseAnalyticsFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = ParentalControlsSelectionFragment.class.getSimpleName();

    @InjectView(R.id.profileselect_list) private GridView _profileList;
    @Inject private RenderingEngine _renderingEngine;
    @Inject AuthManager authManager;

    /**
     * Null until the first successful refresh, and onItemClick ignores taps until then. Every
     * later refresh replaces it with a new adapter.
     */
    private ProfileAdapter _adapter;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    @Override
    protected String getAnalyticsPageName() {
        return CTOPageNames.PARENTAL_CONTROLS;
    }

    @Override
    protected String getOmnitureAnalyticsPageName() {
        return OmniturePageNames.PARENTAL_CONTROLS;
    }

    @Override
    protected CTOPageIdSource getAnalyticsPageSource() {
        return CTOPageIdSource.ParentalCtrols;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return inflater.inflate(R.layout.frag_parental_controls_selection, container, false);
    }

    @Override
    protected String getHeaderName() {
        return MessageHelper.getLocalizedString(getString(R.string.parentalControls));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _profileList.setOnItemClickListener(this);
        ((MainActivity)getActivity()).showProgressIndicator();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skips the refresh when the fragment's UI is not active, so no adapter is built for a
        // grid that is not on screen.
        if(!isFragmentUIActive()) {
            return;
        }

        getAllProfiles();
    }

    @Override
    public String getFragmentName()
    {
        return TAG;
    }

    /**
     * Both callbacks hide the progress indicator. On error, the grid keeps the adapter it already
     * had, or none at all on the first load.
     */
    private void getAllProfiles() {
        _authManager.refreshProfiles(new AuthManager.ProfilesRefreshListener() {
            @Override
            public void onProfilesRefreshed(List<ProfileModel> profiles) {
                setupAdapter(profiles);
                hideProgressIndicator();
            }
            @Override
            public void onProfilesError(HorizonHttpError error) {
                error.printStackTrace();
                hideProgressIndicator();
            }
        });
    }

    /**
     * Builds one display per profile except the owner, who is skipped by reference identity with
     * the model from getOwnerProfile, and then appends the add tile. The limit counts the whole
     * list, owner included. With 5 profiles the grid shows 4 profiles plus the add tile; with 6 it
     * shows 5 profiles and no add tile.
     */
    private void setupAdapter(final List<ProfileModel> profiles) {
        final List<ProfileAdapter.ProfileDisplay> displays = new ArrayList<>();
        final ProfileModel ownerModel = _authManager.getOwnerProfile();
        for(final ProfileModel profile : profiles) {
            if(profile == ownerModel) {
                continue;
            }
            final ProfileAdapter.ProfileDisplay display =
                    ProfileAdapter.ProfileDisplay.createForProfile(profile,
                            _authManager.getAvatarForId(profile.getAvatarId()));
            displays.add(display);
        }
        if(profiles.size() < 6) {
            displays.add(ProfileAdapter.ProfileDisplay.createAddButton());
        }
        // A fresh adapter each time, so the grid reflects only the latest refresh and never merges
        // it with older entries.
        _adapter = new ProfileAdapter(displays, _renderingEngine);
        _profileList.setAdapter(_adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(null == _adapter) {
            return;
        }

        // The position indexes the adapter's display list directly. The add tile, when present, is
        // its last entry.
        final ProfileAdapter.ProfileDisplay display = _adapter.getItem(position);
        if(display.isAddButton()) {
            addProfile();
            return;
        }
        final ProfileModel profile = display.getProfile();
        ((MainActivity)getActivity()).showParentalControls(profile);
    }

    /**
     * Records the add action in analytics first, so it is counted even if the passcode step is
     * then abandoned.
     */
    private void addProfile(){
        ProfileModel owner = _authManager.getOwnerProfile();

        horizonApp.getAnalyticsManager().trackProfileAddAction();

        // An owner with a passcode must verify it before a profile can be created. Backing out or
        // entering a passcode does nothing here; only the verification callback can continue.
        if(owner.hasPasscode()) {
            ((MainActivity)getActivity()).showPasscode(owner, true, new PasscodeFragment.PasscodeListener() {
                @Override
                public void onPasscodeBackedOut() {
                }

                @Override
                public void onPasscodeEntered(final String passcode) {
                }

                @Override
                public void onPasscodeVerified(final ProfileModel owner, final boolean isVerified) {
                    // A failed verification stops here and opens no create screen.
                    if(!isVerified) {
                        return;
                    }

                    //Remove the passcode screen from the back stack before showing create profile
                    try {
                        // If the pop throws, the stack trace is printed and the create screen
                        // still opens.
                        getFragmentManager().popBackStack();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }

                    ((MainActivity) getActivity()).showCreateProfile();
                }
            });
        }
        else {
            //Owner has no passcode, go straight to create profile
            MainActivity.getInstance().showCreateProfile();
        }
    }
}
