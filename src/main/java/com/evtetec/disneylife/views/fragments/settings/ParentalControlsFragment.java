/*
 * Edits one profile's parental settings. It shows the profile's avatar and name and lays the
 * configured rating codes onto a labelled slider; the slider position is written into the profile
 * as its rating level. The profile can also be deleted from here. The profile must be passed in
 * with setProfile before the view is created, since onViewCreated reads it right away.
 * updateProfileV2 sends changes on back, on navigation to another page, or on destroy, and the
 * saving and deleted flags keep these triggers from overlapping requests or saving a deleted
 * profile.
 */
package com.evtetec.disneylife.views.fragments.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.NavigationManager;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.controls.HorizonSeekBar;
import com.evtetec.disneylife.views.fragments.BaseAnalyticsFragment;
import com.evtetec.disneylife.views.fragments.BaseFragment;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.config.ConfigRatingValue;
import com.evtetec.horizonhttp.datamodel.profile.Avatar;
import com.evtetec.horizonhttp.datamodel.profile.DeleteProfileResponseModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfileResponseModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class ParentalControlsFragment extends BaseAnalyticsFragment implements NavigationManager.IPageChangedListener
{
    private static final String TAG = ParentalControlsFragment.class.getSimpleName();

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    @InjectView(R.id.seekbarWithIntervals) private HorizonSeekBar contentRestrictionSlider;
    @InjectView(R.id.deleteProfile) private Button deleteProfileButton;

    @InjectView(R.id.profileAvatar) private NetworkImageView avatarImage;
    @InjectView(R.id.profileAvatarName) private TextView avatarName;

    /**
     * True from the start of a save request until its success or error callback; save does nothing
     * meanwhile.
     */
    private boolean saving;

    /**
     * Set once the delete request succeeds; from then on every save call is skipped.
     */
    private boolean deleted;

    private ProfileModel profile;

    /**
     * Rating values from app config, read when the fragment object is constructed; their count
     * sets how many indices getRatingTextIntervals checks.
     */
    private List<ConfigRatingValue> ratingSystemValues = horizonApp.getConfig().getRatingSystem().getValues();

    @Override
    public String getFragmentName()
    {
        return TAG;
    }

    @Override
    protected String getAnalyticsPageName() {
        return CTOPageNames.PARENTAL_CONTROLS;
    }

    @Override
    protected String getOmnitureAnalyticsPageName() { return OmniturePageNames.PARENTAL_CONTROLS; }

    @Override
    protected CTOPageIdSource getAnalyticsPageSource() { return CTOPageIdSource.ParentalCtrols; }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_parental_controls, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // isInEditMode is true only in layout editor previews, where no profile is loaded or
        // slider set up.
        if (!view.isInEditMode())
        {
            init();
            loadProfile(profile);
        }

        // Registered so that leaving by navigation, not just by back, saves the profile through
        // onPageChanged.
        NavigationManager.addPageChangeListner(this);
    }

    @Override
    public boolean handleBackPressed()
    {
        // Unregisters before saving so a later page change does not call save again through
        // onPageChanged.
        NavigationManager.removePageChangedListener(this);

        // Saves and closes; the page is popped in the success callback, so it stays open if the
        // save fails.
        save(true);

        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // If the back-press save is still pending, saving is true and this call does nothing;
        // otherwise the profile is sent once more without closing.
        save(false);

        NavigationManager.removePageChangedListener(this);
    }

    public void setProfile(ProfileModel value)
    {
        profile = value;
    }

    /**
     * The avatar URL is resized for character images before NetworkImageView loads it with the
     * app's image loader.
     */
    public void loadProfile(ProfileModel value)
    {
        avatarName.setText(value.getDisplayName());
        Avatar a = _authManager.getAvatarForId(value.getAvatarId());
        String profileAvatarImageUrl = a.getCharacterImageDisplay();

        profileAvatarImageUrl = ImageAPIHelper.resizeImageUrlForType(profileAvatarImageUrl, ModuleContentType.Character);

        avatarImage.setImageUrl(profileAvatarImageUrl, horizonApp.getImageLoader());

    }

    private void init()
    {
        setupContentRestrictionSlider();

        deleteProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks hide the indicator. On error deleted stays false, so the profile
                // is still saved on leaving.
                showProgressIndicator();
                Response.Listener<DeleteProfileResponseModel> successListener = new Response.Listener<DeleteProfileResponseModel>() {
                    @Override
                    public void onResponse(DeleteProfileResponseModel response) {
                        hideProgressIndicator();
                        deleted = true;
                        horizonApp.getAnalyticsManager().trackProfileDelete(profile.getId());
                        // Only success closes the page.
                        if (getFragmentManager() != null)
                        {
                            getFragmentManager().popBackStack();
                        }
                    }
                };


                Response.Listener<HorizonHttpError> errorListener = new Response.Listener<HorizonHttpError>() {
                    @Override
                    public void onResponse(HorizonHttpError response) {
                        hideProgressIndicator();
                    }
                };


                horizonApp.getHttpClient().deleteProfileV2(profile.getId(), successListener, errorListener);
            }
        });

    }

    private List<String> getRatingTextIntervals()
    {
        List<String> ratingTextIntervals = new ArrayList<String>();

        // Each index is looked up as a normalized value with no code, and indices with no match
        // are skipped: with four values where index 2 has no match, the slider gets three
        // upper-case labels.
        for (int i = 0; i < ratingSystemValues.size(); i++)
        {
            ConfigRatingValue ratingValueObject = Utils.getRatingObjectForNormalizedValueOrCode(ratingSystemValues, i, null);
            if (ratingValueObject != null)
            {
                ratingTextIntervals.add(ratingValueObject.getCode().toUpperCase());
            }
        }

        return ratingTextIntervals;
    }

    private void setupContentRestrictionSlider()
    {
        List<String> ratingIntervals = getRatingTextIntervals();

        // With no labels the slider keeps its default position; otherwise it starts at the
        // profile's stored level, parsed from its string form.
        if (ratingIntervals != null && !ratingIntervals.isEmpty())
        {
            contentRestrictionSlider.setLabels(ratingIntervals);
            contentRestrictionSlider.setProgress(Integer.valueOf(profile.getRatingLevel()));
        }

        // Attached after the start progress is set, so that setProgress does not write back into
        // the profile; later moves store the position as a string, e.g. 3 becomes "3".
        contentRestrictionSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                profile.setRatingLevel(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void save(final boolean close)
    {
        // One request at a time and none after deletion. The flag is set before the request, so
        // calls arriving while it is pending are dropped and not retried.
        if (!saving && !deleted)
        {
            saving = true;

            showProgressIndicator();

            Response.Listener<ProfileResponseModel> successlistener = new Response.Listener<ProfileResponseModel>() {
                @Override
                public void onResponse(ProfileResponseModel response) {
                    hideProgressIndicator();
                    saving = false;

                    // Only a closing save pops the page, and only while the fragment still has a
                    // fragment manager.
                    if (close && getFragmentManager() != null)
                    {
                        getFragmentManager().popBackStack();
                    }
                }
            };

            // On error the flag is cleared so a later trigger can try again; the page is not
            // closed.
            Response.Listener<HorizonHttpError> errorlistener = new Response.Listener<HorizonHttpError>() {
                @Override
                public void onResponse(HorizonHttpError response) {
                    hideProgressIndicator();
                    saving = false;
                }
            };

            horizonApp.getHttpClient().updateProfileV2(profile, successlistener, errorlistener);

            // Tracking runs as soon as the request is sent, not after the server answers.
            if (close)
            {
                trackSaveParentalControls();
            }
        }
    }

    private void trackSaveParentalControls()
    {
        if (profile == null) return;

    }

    @Override
    public void onPageChanged(BaseFragment to, String trackingId)
    {
        // Saves without closing, then unregisters so only the first page change saves.
        save(false);

        NavigationManager.removePageChangedListener(this);
    }
}
