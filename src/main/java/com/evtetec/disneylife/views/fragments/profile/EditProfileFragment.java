/*
 * Lets the user edit the selected profile's display name and avatar, and, for the owner profile,
 * whether a four-digit PIN is required and what it is. onViewCreated reads the profile from
 * MainActivity, fills the widgets and wires their listeners. Each edit changes selectedProfile in
 * place and then sends the whole object through updateProfileV2, with one callback for success and
 * one for errors. Avatar choice and PIN entry are handed to AvatarSelectFragment and
 * PasscodeFragment, which report back through the two listener interfaces this class implements.
 * Name and avatar results go to registered SelectedProfileUpdatedListeners, and pinPadFromToggle
 * records how the PIN pad was opened so a back-out can undo the toggle.
 */
package com.evtetec.disneylife.views.fragments.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonButtonView;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.controls.Input;
import com.evtetec.disneylife.views.fragments.BaseAnalyticsFragment;
import com.evtetec.horizonhttp.datamodel.items.CharacterItemModel;
import com.evtetec.horizonhttp.datamodel.profile.Avatar;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfileResponseModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.ArrayList;
import java.util.Iterator;

import roboguice.inject.InjectView;

/**
 * Implements both listener interfaces because showAvatarSelect and showEditPin pass this fragment
 * as the listener of the screens they open.
 */
public class EditProfileFragment extends BaseAnalyticsFragment implements AvatarSelectFragment.SelectedAvatarListener, PasscodeFragment.PasscodeListener
{

    /**
     * Callback for code that needs the profile after a successful name change or avatar update.
     */
    public interface SelectedProfileUpdatedListener{
        void onSelectedProfileUpdated(ProfileModel updated);
    }

    private static final String TAG = EditProfileFragment.class.getSimpleName();

    @InjectView(R.id.editPicture)
    private HorizonButtonView changePicture;

    @InjectView(R.id.requirePinGroup)
    private View requirePinGroup;

    @InjectView(R.id.editPin)
    private Button editPin;

    @InjectView(R.id.profileAvatar)
    private NetworkImageView profileAvatar;

    @InjectView(R.id.displayName)
    private Input displayName;

    @InjectView(R.id.toggleRequirePin)
    private ToggleButton requirePin;

    @InjectView(R.id.userEmail)
    private TextView email;

    /**
     * Set from MainActivity in onViewCreated and left null when the view is in edit mode; every
     * edit handler writes its change into this object before sending it.
     */
    private ProfileModel selectedProfile;
    /**
     * True when the PIN pad was opened by switching the toggle on, false when it was opened from
     * the edit-PIN button; onPasscodeBackedOut reads it to decide whether to uncheck the toggle.
     */
    private boolean pinPadFromToggle;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    /**
     * Listeners are kept in registration order, and the same listener can be added more than once
     * and is then notified once per entry.
     */
    public ArrayList<SelectedProfileUpdatedListener> selectedProfileUpdatedListeners = new ArrayList<>();

    public void addSelectedProfileUpdatedListener(SelectedProfileUpdatedListener listener){
        this.selectedProfileUpdatedListeners.add(listener);
    }

    public  void removeSelectedProfileUpdatedListener(SelectedProfileUpdatedListener listener){
        this.selectedProfileUpdatedListeners.remove(listener);
    }

    /**
     * Walks with an explicit iterator so null entries can be dropped through iterator.remove
     * during the loop; removing through the list itself while iterating would throw
     * ConcurrentModificationException.
     */
    private void triggerSelectedProfileUpdatedListeners(ProfileModel updatedProfile){
        Iterator<SelectedProfileUpdatedListener> iterator = this.selectedProfileUpdatedListeners.iterator();
        while (iterator.hasNext()) {
            SelectedProfileUpdatedListener listener = iterator.next();
            if(listener != null){
                listener.onSelectedProfileUpdated(updatedProfile);
            }else{
                iterator.remove();
                Log.d("Error", "Listener within collection is null");
            }
        }
    }

    @Override
        public String getFragmentName() {
            return TAG;
        }

    @Override
    protected String getAnalyticsPageName() {
        return CTOPageNames.MY_PROFILE;
    }

    @Override
    protected String getOmnitureAnalyticsPageName() {
        return OmniturePageNames.MY_PROFILE;
    }

    @Override
    protected CTOPageIdSource getAnalyticsPageSource() {
        return CTOPageIdSource.MyProfile;
    }

    @Override
    protected String getHeaderName()
    {
        return MessageHelper.getLocalizedString(getString(R.string.myProfile));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_profile_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // isInEditMode is true only in layout tools, so profile lookup and wiring run only on a
        // real device.
        if (!view.isInEditMode())
        {
            this.selectedProfile = ((MainActivity)MainActivity.getInstance()).getSelectedProfile();

            // With no selected profile nothing below is bound or wired, so the screen shows its
            // layout defaults and does not respond.
            if (this.selectedProfile == null)
                return;

            displayName.setText(selectedProfile.getDisplayName());
            displayName.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

            displayName.getEditText().setFilters(new InputFilter[] {  Utils.filterForLetterOrDigits });

            displayName.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Saves on the keyboard's Done action or on a hardware Enter key-down; event
                    // is null for plain IME actions, and the ACTION_DOWN check stops the Enter
                    // key-up from sending a second update.
                    if (actionId ==  EditorInfo.IME_ACTION_DONE ||
                            (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                        changeName(v.getText().toString());

                        handled = true;
                    }
                    return handled;
                }
            });

            // Only the owner profile gets the PIN controls and the account email; other profiles
            // have them hidden and the email text cleared.
            if (selectedProfile.isOwner())
            {
                // The toggle starts from whether the profile already has a passcode.
                requirePin.setChecked(selectedProfile.hasPasscode());
                requirePin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A ToggleButton flips its checked state before onClick runs, so
                        // toggleRequirePin sees the new state.
                        toggleRequirePin(selectedProfile);
                    }
                });

                editPin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the flag so backing out of a plain PIN edit does not uncheck a
                        // toggle that was already on.
                        pinPadFromToggle = false;
                        showEditPin();
                    }
                });

                this.email.setText(MessageHelper.getLocalizedString(getString(R.string.emailAddress)) + "\n" + _authManager.getUserEmail());
            }
            else
            {
                this.requirePinGroup.setVisibility(View.GONE);
                this.editPin.setVisibility(View.GONE);

                this.email.setText("");
            }

            changePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAvatarSelect();
                }
            });


            // If AuthManager has no avatar for this id, the image view is left unchanged.
            if(_authManager.getAvatarForId(selectedProfile.getAvatarId()) != null){
                profileAvatar.setImageUrl(_authManager.getAvatarForId(selectedProfile.getAvatarId()).getCharacterImageFullBody(), horizonApp.getImageLoader());
            }

            this.displayName.setDarkTheme();
        }
    }

    /**
     * Called by AvatarSelectFragment. It stores the chosen id on the profile and saves it; on
     * success it loads the avatar for the id the server returned, updates the active profile and
     * AuthManager's avatars, shows the full-body image and only then notifies listeners.
     */
    @Override
    public void onSelectAvatar(CharacterItemModel avatar) {
        if(avatar == null){
            //No Selected item, probably backed out
            return;
        }

        showProgressIndicator();

        this.selectedProfile.setAvatarId(avatar.getId());
        Response.Listener<ProfileResponseModel> onResponseReceived = new Response.Listener<ProfileResponseModel>() {
            @Override
            public void onResponse(ProfileResponseModel profileResponse) {

                // A reply can arrive after the UI is gone; in that case nothing runs, including
                // hiding the progress indicator.
                if(isFragmentUIActive() == false)
                    return;

               hideProgressIndicator();

                _authManager.loadAvatarForId(profileResponse.getProfile().getAvatarId(), new AuthManager.AvatarLoadListener() {
                    @Override
                    public void onAvatarLoaded(Avatar avatar) {
                        // Uses the id of the avatar the server returned rather than the picker's
                        // item, so the active profile matches the server.
                        _authManager.getActiveProfile().setAvatarId(avatar.getId());
                        _authManager.updateAvatars(avatar);
                        profileAvatar.setImageUrl(avatar.getCharacterImageFullBody(), horizonApp.getImageLoader());
                        // update avatar and trigger listeners

                        triggerSelectedProfileUpdatedListeners(selectedProfile);
                    }

                    @Override
                    public void onAvatarLoadError(HorizonHttpError loadAvatarError) {
                    }
                } );
            }
        };

        Response.Listener<HorizonHttpError> onErrorReceived = new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(final HorizonHttpError error) {
                if(isFragmentUIActive() == false)
                    return;


                MainActivity.getInstance().showDialog(MessageHelper.getLocalizedString(getString(R.string.genericError)),
                        MessageHelper.getLocalizedString(getString(R.string.unknownServerError)),
                        android.R.drawable.ic_dialog_alert);

                hideProgressIndicator();
            }
        };

        // The whole profile object is sent; the avatar id set above is the field this call
        // changes.
        this.horizonApp.getHttpClient().updateProfileV2(this.selectedProfile, onResponseReceived, onErrorReceived);
    }

    /**
     * Called by PasscodeFragment once four digits are entered in set mode. The reply's hasPasscode
     * then decides the toggle, so the toggle shows whether the server now holds a passcode.
     */
    @Override
    public void onPasscodeEntered(String newPasscode) {
        // this means we need to set the user passcode

        selectedProfile.setPasscode(newPasscode);

        showProgressIndicator();

        Response.Listener<ProfileResponseModel> onResponseReceived = new Response.Listener<ProfileResponseModel>() {
            @Override
            public void onResponse(final ProfileResponseModel model) {

                if(isFragmentUIActive() == false)
                    return;

                hideProgressIndicator();

                requirePin.setChecked(model.getProfile().hasPasscode());

                Toast.makeText(getContext(), MessageHelper.getLocalizedString(getString(R.string.updateSuccessful)), Toast.LENGTH_SHORT).show();
            }
        };

        Response.Listener<HorizonHttpError> onErrorReceived = new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(final HorizonHttpError error) {

                if(isFragmentUIActive() == false)
                    return;


                MainActivity.getInstance().showDialog(MessageHelper.getLocalizedString(getString(R.string.genericError)),
                        MessageHelper.getLocalizedString(getString(R.string.unknownServerError)),
                        android.R.drawable.ic_dialog_alert);

                hideProgressIndicator();
            }
        };

        this.horizonApp.getHttpClient().updateProfileV2(this.selectedProfile, onResponseReceived, onErrorReceived);

        // Tracked right after the request is issued, not when its reply arrives.
        horizonApp.getAnalyticsManager().trackProfilePasscodeEntered();
    }

    @Override
    public void onPasscodeVerified(ProfileModel model, boolean authenticated) {
    }

    @Override
    public void onPasscodeBackedOut() {

        // set the requirePin back to original state: only the toggle changed it before the pad opened.
        if (pinPadFromToggle) {
            // No request was sent when the toggle was switched on, so only the widget needs
            // undoing; after an edit-PIN button press the flag is false and a toggle that was
            // already on stays on.
            requirePin.setChecked(false);
        }
    }

    /**
     * Validates the name, writes it into the profile and saves it. clearError runs first so a
     * valid retry does not keep an earlier error; an empty name shows the missing-nickname message
     * and sends nothing.
     */
    private void changeName(String name){

        this.displayName.clearError();

        if(StringUtils.isEmpty(name)){
            this.displayName.setErrorText(MessageHelper.getLocalizedString(getString(R.string.onboardingProfileNicknameMissing)));
            return;
        }

        this.selectedProfile.setDisplayName(name);

        showProgressIndicator();


        Response.Listener<ProfileResponseModel> onResponseReceived = new Response.Listener<ProfileResponseModel>() {
            @Override
            public void onResponse(final ProfileResponseModel model) {
                if(isFragmentUIActive() == false)
                    return;

                hideProgressIndicator();

                Toast.makeText(getContext(), MessageHelper.getLocalizedString(getString(R.string.updateSuccessful)), Toast.LENGTH_SHORT).show();

                // Listeners get the profile from the server's reply rather than the local
                // selectedProfile.
                triggerSelectedProfileUpdatedListeners(model.getProfile());
            }
        };

        Response.Listener<HorizonHttpError> onErrorReceived = new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(final HorizonHttpError error) {
                if(isFragmentUIActive() == false)
                    return;


                MainActivity.getInstance().showDialog(MessageHelper.getLocalizedString(getString(R.string.genericError)),
                        MessageHelper.getLocalizedString(getString(R.string.unknownServerError)),
                        android.R.drawable.ic_dialog_alert);

                hideProgressIndicator();
            }
        };

        this.horizonApp.getHttpClient().updateProfileV2(this.selectedProfile, onResponseReceived, onErrorReceived);
    }

    /**
     * Opens the PIN pad through MainActivity with this fragment as its listener; a new code comes
     * back through onPasscodeEntered and a back-out through onPasscodeBackedOut.
     */
    private void showEditPin(){

        PasscodeFragment passcodeFragment = ((MainActivity)MainActivity.getInstance()).showPasscode(this.selectedProfile, false, this);

        passcodeFragment.setPIDS(CTOPageIdSource.MyProfile);

        // The event records whether a passcode existed before the edit.
        horizonApp.getAnalyticsManager().trackProfileEditPasscode(this.selectedProfile.hasPasscode());
    }

    /**
     * Opens the avatar picker with this fragment as its listener; the choice comes back through
     * onSelectAvatar.
     */
    private void showAvatarSelect(){
        AvatarSelectFragment avatarSelectFragment = ((MainActivity)MainActivity.getInstance()).showAvatarSelect(this);

        avatarSelectFragment.setPIDS(CTOPageIdSource.MyProfile);

        horizonApp.getAnalyticsManager().trackProfileAvatarSelect();
    }

    /**
     * Runs after the toggle has flipped. Turning it off clears the passcode on the server at once;
     * turning it on sends nothing and opens the PIN pad, and the save then happens in
     * onPasscodeEntered or is undone in onPasscodeBackedOut.
     */
    private void toggleRequirePin(final ProfileModel selectedProfile){

        boolean isNowChecked = requirePin.isChecked();

        if(isNowChecked == false) {
            // This means we need to remove the passcode from server

            selectedProfile.setPasscode("null");

            showProgressIndicator();

            Response.Listener<ProfileResponseModel> onResponseReceived = new Response.Listener<ProfileResponseModel>() {
                @Override
                public void onResponse(final ProfileResponseModel model) {

                    if (isFragmentUIActive() == false)
                        return;

                    hideProgressIndicator();

                    // The toggle follows hasPasscode from the reply, so if the server still
                    // reports a passcode the toggle turns back on.
                    requirePin.setChecked(model.getProfile().hasPasscode());

                    Toast.makeText(getContext(), MessageHelper.getLocalizedString(getString(R.string.updateSuccessful)), Toast.LENGTH_SHORT).show();
                }
            };

            Response.Listener<HorizonHttpError> onErrorReceived = new Response.Listener<HorizonHttpError>() {
                @Override
                public void onResponse(final HorizonHttpError error) {
                    if (isFragmentUIActive() == false)
                        return;

                    hideProgressIndicator();

                    MainActivity.getInstance().showDialog(MessageHelper.getLocalizedString(getString(R.string.genericError)),
                            MessageHelper.getLocalizedString(getString(R.string.unknownServerError)),
                            android.R.drawable.ic_dialog_alert);
                }
            };

            this.horizonApp.getHttpClient().updateProfileV2(this.selectedProfile, onResponseReceived, onErrorReceived);

            horizonApp.getAnalyticsManager().trackDisablePin();
        }
        else{
            // This means that we need to have the user set the pin

            pinPadFromToggle = true;
            showEditPin();

            horizonApp.getAnalyticsManager().trackEnablePin();
        }
    }
}
