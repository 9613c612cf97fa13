/*
 * Collects a nickname, optional gender, birthday and avatar, and sends them to the server as a new
 * profile. After a successful create, the screen either stays open to add another profile or
 * returns to the previous screen. When the view is created, it shows an avatar picked on the
 * avatar screen, or else loads the configured default avatars and preselects the default that the
 * config returns for the current profile count. Each submit clears errors, validates the name and
 * then the birthday, converts the birthday to epoch seconds and calls createProfileV2. The reply
 * either shows a generic error or records the profile and then resets the form or pops the back
 * stack.
 */
package com.evtetec.disneylife.views.fragments.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.VolleySingleton;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.activities.AuthActivity;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.controls.Input;
import com.evtetec.disneylife.views.fragments.BaseAuthFragment;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.GraphQlError;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.CharacterItemModel;
import com.evtetec.horizonhttp.datamodel.profile.Avatar;
import com.evtetec.horizonhttp.datamodel.profile.ProfileResponseModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Used for selecting and creating the user's profiles/avatars
 */
public class ProfileCreateFragment extends BaseAuthFragment implements AvatarSelectFragment.SelectedAvatarListener, TextWatcher {
	private static final String TAG = ProfileCreateFragment.class.getSimpleName();
	@InjectView(R.id.profile_create_add) private Button _createAdd;
	@InjectView(R.id.profile_create_close) private Button _createClose;
	@InjectView(R.id.profile_displayName) private Input _displayName;
	@InjectView(R.id.profile_gender) private RadioGroup _gender;
	@InjectView(R.id.profile_birthday) private Input _birthday;
	@InjectView(R.id.profile_avatar) private FrameLayout _avatar;
	@InjectView(R.id.avatarselect_item_image) private NetworkImageView _avatarImage;

	@InjectView(R.id.customErrorLabel)
	TextView customError;
	private ImageLoader _imageLoader;
	private String _birthdateStr;
	/**
	 * The avatar currently shown, which is sent with a new profile; it stays null until
	 * avatarSelected runs, and then createProfile falls back to a fixed id.
	 */
	private CharacterItemModel _selectedAvatar;
	private View _rootView;
	/**
	 * Set from the avatar picker through onSelectAvatar or setSelectedCharacter; when it is
	 * non-null at view creation, it is shown instead of loading the defaults.
	 */
	private CharacterItemModel selectedCharacter;
	private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
	/**
	 * CharacterItemModel copies of the loaded default avatars; reset searches this list to
	 * preselect the next default.
	 */
	private List<BaseItemModel> _avatars;
	private AlertDialog dialogue;

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	protected String getAnalyticsPageName() {
		return CTOPageNames.CREATE_PROFILE;
	}

	@Override
	protected String getOmnitureAnalyticsPageName() {
        return OmniturePageNames.CREATE_PROFILE;
    }

	@Override
	protected CTOPageIdSource getAnalyticsPageSource() {
		return CTOPageIdSource.MyProfile;
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_profilecreate, container, false);
	}

	/**
	 * Copies only the display image, the full-body image (as the character image), the id and the
	 * background colour; other Avatar fields are not carried over.
	 */
	private CharacterItemModel avatarToCharacterItem(Avatar avatar) {
		CharacterItemModel c = new CharacterItemModel();
		c.setCharacterImageDisplay(avatar.getCharacterImageDisplay());
		c.setCharacterImage(avatar.getCharacterImageFullBody());
		c.setId(avatar.getId());
		c.setBackgroundColor(avatar.getBackgroundColor());
		return c;
	}

	/**
	 * Fetches the avatars for the configured default ids. On success it rebuilds _avatars in
	 * response order, hands each Avatar to the auth manager, and shows the one whose id equals
	 * selectedAvatarId; the current image is left unchanged if none matches. Both outcomes hide
	 * the progress indicator that the caller showed.
	 */
	private void loadAvatars(final String selectedAvatarId) {
		final List<String> ids = horizonApp.getConfig().getDefaultAvatarIds().getAvatars();

		horizonApp.getHttpClient().getAvatars(ids,
				new Response.Listener<List<Avatar>>() {

					@Override
					public void onResponse(List<Avatar> response) {

						if (_avatars != null) {
							_avatars.clear();
						} else {
							// Initial capacity only; the list grows to whatever size the response
							// has.
							_avatars = new ArrayList<>(6);
						}
						CharacterItemModel selected = null;
						for (Avatar a : response) {
							CharacterItemModel c = avatarToCharacterItem(a);
							_avatars.add(c);
							_authManager.updateAvatars(a);
							if (a.getId().equals(selectedAvatarId)) {
								selected = c;
							}
						}

						if (selected != null) {
							avatarSelected(selected);
						}
						hideProgressIndicator();
					}
				},
				new Response.Listener<HorizonHttpError>() {
					@Override
					public void onResponse(HorizonHttpError response) {
						if (!isFragmentUIActive()) return;
						hideProgressIndicator();
					}
				});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);


		_imageLoader = VolleySingleton.getInstance().getImageLoader();

		// A character picked on the avatar screen takes priority and skips loading the default
		// list entirely.
		if (selectedCharacter != null) {
			avatarSelected(selectedCharacter);
		} else {
			showProgressIndicator();
			String id = horizonApp.getConfig().getDefaultAvatarIds().getAvatar(_authManager.getProfilesCount());
			loadAvatars(id);
		}

		// With five or more profiles the add-another button is hidden, so only create-and-close
		// remains.
		if (_authManager.getProfilesCount() >= 5) {
			_createAdd.setVisibility(View.GONE);
		}

		_createAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createProfile(false);
			}
		});

		_createClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createProfile(true);
			}
		});

		_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAvatar();
			}
		});

		// Every edit of the birthday re-runs validateBirthday through afterTextChanged, so errors
		// appear while typing.
		_birthday.getEditText().addTextChangedListener(this);
		_birthday.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// The IME Done action only hides the keyboard. A hardware Enter key-down also
				// submits and closes. Any other action returns false so default handling applies.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					hideKeyboard();
					return true;
				}
				else if ((event != null) &&
						(event.getAction() == KeyEvent.ACTION_DOWN) &&
						(event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					// Disable keyboard
					hideKeyboard();

					// perform action
					createProfile(true);
					return true;
				}

				return false;
			}
		});
		// Restricts the nickname to what the shared letter-or-digit filter accepts.
		_displayName.getEditText().setFilters(new InputFilter[]{Utils.filterForLetterOrDigits});

		_displayName.setDarkTheme();
		_birthday.setDarkTheme();
	}


	/**
	 * Only stored here; the choice is displayed the next time onViewCreated runs.
	 */
	@Override
	public void onSelectAvatar(CharacterItemModel character) {
		this.selectedCharacter = character;
	}

	public void setSelectedCharacter(CharacterItemModel selectedCharacter) {
		this.selectedCharacter = selectedCharacter;
	}

	/**
	 * Show a dialogue
	 *
	 * @param title title
	 * @param message description
	 * @param icon icon
	 */
	private void showDialogue(final String title, final String message, final int icon) {

		dialogue = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialogue.hide();
					}
				})
				.setIcon(icon)
				.show();
	}

	/**
	 * Opens the avatar picker in whichever host activity holds this fragment, passing this
	 * fragment as the listener that receives the choice.
	 */
	private void selectAvatar() {
		//Disable keyboard
		hideKeyboard();

		if (isInAuthActivity()) {
			getAuthActivity().showAvatarSelect(this);
		}
		else {
			((MainActivity)getActivity()).showAvatarSelect(this);
		}
	}

	/**
	 * close chooses between popping the back stack and resetting for another profile after a
	 * successful create. Validation stops at the first failing field because validInput
	 * short-circuits.
	 */
	private void createProfile(boolean close) {

		clearErrors();

		if (!validInput()) {
			return;
		}

		showProgressIndicator();

		final String name = _displayName.getText().toString();

		// Stays 0 when the birthday text cannot be parsed.
		Integer epocBirthDate = 0;
		try {
			// Parses in the default time zone, so 01 / 01 / 2000 becomes local midnight. Dividing
			// the millis by 1000 gives epoch seconds, for example 946684800 when the zone is UTC.
			DateFormat df = new SimpleDateFormat("dd / MM / yyyy");
			Date date = df.parse(_birthday.getText());
			long seconds = date.getTime()/1000;
			// Casting and then comparing with the long detects overflow: times after January 2038
			// or before December 1901 do not fit an int and are sent as Integer.MIN_VALUE.
			epocBirthDate = (int) seconds;
			// out of int range
			if (epocBirthDate != seconds) {
				epocBirthDate = Integer.MIN_VALUE;
			}
		} catch (ParseException e) {
		}

		String gender = "unknown";
		// A value of -1 means no button is checked and keeps "unknown". The male button maps to
		// "m", and any other checked button maps to "f".
		int checkedId = _gender.getCheckedRadioButtonId();
		if (checkedId != -1) {
			gender = checkedId == R.id.profile_male ? "m" : "f";
		}
		// Without a selected avatar, this fixed id is sent.
		String avatarId = _selectedAvatar != null ? _selectedAvatar.getId() : "4be126bc0e59fad00804e53c";

		horizonApp.getHttpClient().createProfileV2(name,
				gender,
				epocBirthDate,
				avatarId,
				new Response.Listener<ProfileResponseModel>() {
					@Override
					public void onResponse(ProfileResponseModel response) {
						// The UI state is read once. The profile is still recorded in analytics
						// and the auth manager when the fragment is no longer active; only the
						// view updates are skipped.
						final boolean uiActive = isFragmentUIActive();
						if (uiActive) {
							hideProgressIndicator();
						}
						// A null reply or one carrying errors shows the same localized message in
						// the custom error label.
						if (response == null || response.hasErrors()) {
							if (!uiActive) return;
							GraphQlError graphQlError = response != null ? response.getError() : null;
							String errorWithCode = MessageHelper.getLocalizedString("profile_add_error");
							ProfileCreateFragment.this.customError.setText(errorWithCode);
							ProfileCreateFragment.this.customError.setVisibility(View.VISIBLE);
						} else {
							horizonApp.getAnalyticsManager().trackProfileCreateFinalized(response.getProfile());
							_authManager.addNewProfile(response.getProfile());
							if (!uiActive) return;
							if (close) {
								getFragmentManager().popBackStack();
							} else {
								reset();
							}
						}
					}
				},
				new Response.Listener<HorizonHttpError>() {
					@Override
					public void onResponse(HorizonHttpError response) {
						if (!isFragmentUIActive()) return;
						hideProgressIndicator();
					}
				});

		// Called right after the request is issued, without waiting for either callback.
		horizonApp.getAnalyticsManager().trackProfileCreateConfirmAction(close);
		horizonApp.getAnalyticsManager().trackEndUserFlowProfileCreation();
	}

	/**
	 * Records the choice for createProfile and loads its display image, resized for the character
	 * content type, through the shared Volley image loader.
	 */
	public void avatarSelected(CharacterItemModel character) {

		_selectedAvatar = character;

		String characterImageDisplay = character.getCharacterImageDisplay();
		characterImageDisplay = ImageAPIHelper.resizeImageUrlForType(characterImageDisplay, ModuleContentType.Character);

		_avatarImage.setImageUrl(characterImageDisplay, _imageLoader);
	}

	private boolean isInAuthActivity() {
		// Compares exact classes, so only an AuthActivity itself counts; selectAvatar casts any
		// other host to MainActivity.
		return getActivity().getClass() == AuthActivity.class;
	}

	/**
	 * Reset the fields
	 */
	private void reset() {
		// reset fields
		_displayName.setText("");
		// Passing -1 clears the radio selection, so gender reverts to "unknown".
		_gender.check(-1);
		_birthday.setText("");

		// The count now includes the profile just added, so the fifth creation hides the add
		// button, and the default avatar is chosen for the new count.
		int profilesCount = _authManager.getProfilesCount();

		if (profilesCount >= 5) {
			_createAdd.setVisibility(View.GONE);
		}

		// Any exception here is printed and the reset still clears errors; this includes the case
		// where _avatars was never filled because a picked character skipped loadAvatars.
		try {

			String defaultAvatarId = horizonApp.getConfig().getDefaultAvatarIds().getAvatar(profilesCount);

			for (BaseItemModel avatar : _avatars) {
				if (avatar.getId().equals(defaultAvatarId)) {
					this.avatarSelected((CharacterItemModel) avatar);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// reset errors

		clearErrors();
	}

	/**
	 * Also hides the keyboard and the progress indicator, so createProfile shows the indicator
	 * only after calling this.
	 */
	private void clearErrors() {

		// Disable keyboard
		hideKeyboard();
		_displayName.clearError();
		_birthday.clearError();
		customError.setVisibility(View.GONE);
		hideProgressIndicator();
	}

	private boolean validInput() {
		return validateDisplayName() && validateBirthday();
	}

	/**
	 * Only an empty nickname fails; the message key is resolved through MessageHelper.
	 */
	private boolean validateDisplayName() {
		boolean hasError = false;

		if (StringUtils.isEmpty(_displayName.getText())) {
			_displayName.setErrorText(MessageHelper.getLocalizedString(getString(R.string.onboardingProfileNicknameMissing)));
			hasError = true;
		}
		return !hasError;
	}

	/**
	 * Checks the whitespace-stripped text with Utils.isDateValid, then parses the original text in
	 * the spaced dd / MM / yyyy form. It rejects years more than 200 below the current year and
	 * any moment not before now; for example, in year Y the year Y-201 fails and Y-200 passes. On
	 * success, _birthdateStr holds the yyyy-MM-dd form.
	 */
	private boolean validateBirthday() {
		boolean hasError = false;
		String date = _birthday.getText();
		date = date.replaceAll("\\s", "");

		if (!Utils.isDateValid(date)) {
			hasError = true;
			_birthday.setErrorText(MessageHelper.getLocalizedString(getString(R.string.onboardingJoinBirthdayInvalid)));
		}
		else {
			_birthday.clearError();
			_birthdateStr = "";
			DateFormat displayFormat = new SimpleDateFormat("dd / MM / yyyy");
			DateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Calendar nowCal = Calendar.getInstance();
				Calendar dateCal = Calendar.getInstance();
				Date parsed = displayFormat.parse(_birthday.getText());

				dateCal.setTime(parsed);
				if (dateCal.get(Calendar.YEAR) < nowCal.get(Calendar.YEAR) - 200) {
					throw new ParseException("Too old", 0);
				}
				else if (dateCal.getTimeInMillis() >= nowCal.getTimeInMillis()) {
					throw new ParseException("Too young or born in future", 0);
				}
				_birthdateStr = serverFormat.format(parsed);
			} catch (ParseException e) {
				hasError = true;
				_birthday.setErrorText(MessageHelper.getLocalizedString(getString(R.string.onboardingJoinBirthdayInvalid)));
			}
		}
		return !hasError;
	}

	/**
	 * Runs on every birthday edit to update its error label; the other two TextWatcher callbacks
	 * do nothing.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		validateBirthday();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
