/*
 * Shows a welcome screen for a profile: the avatar's full-body image and a localized greeting
 * containing the display name. Its one button moves the auth activity on to the main screen.
 * setProfile must be called before the view is created; without a profile, only the button is
 * wired and the image and text are left as inflated.
 */
package com.evtetec.disneylife.views.fragments.profile;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.VolleySingleton;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.views.fragments.BaseAuthFragment;
import com.evtetec.horizonhttp.datamodel.profile.Avatar;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;

import roboguice.inject.InjectView;

/**
 * Shows the profile's avatar and a welcome message.
 */
public class ProfileOnboardingFragment extends BaseAuthFragment implements View.OnClickListener {

	private static final String TAG = ProfileOnboardingFragment.class.getSimpleName();

	@InjectView(R.id.profile_onboarding_button) private Button _button;
	@InjectView(R.id.profile_onboarding_character) private NetworkImageView _characterImg;
	@InjectView(R.id.profile_onboarding_welcome) private TextView _welcomeText;

	private ProfileModel _profile;
	private Avatar _avatar;

	@Override protected boolean logAnalyticsOnResume() { return false; }

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_profileonboarding, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		_button.setOnClickListener(this);

		if (_profile == null) {
			return;
		}

		ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();

		// Image is sized to the smaller screen dimension, view to half the screen height
		int height = Resources.getSystem().getDisplayMetrics().heightPixels;
		int width = Resources.getSystem().getDisplayMetrics().widthPixels;
		// Example: on a 1080x1920 portrait display the view is 960 px tall and the image URL is
		// resized to 1080, the smaller dimension.
		int size = height > width ? width : height;

		LinearLayout.LayoutParams characterImgParams = (LinearLayout.LayoutParams) _characterImg.getLayoutParams();
		characterImgParams.height = (int) (height * 0.5f);
		_characterImg.setLayoutParams(characterImgParams);

		String resizedUrl = ImageAPIHelper.resizeImageUrl(_avatar.getCharacterImageFullBody(), size);
		_characterImg.setImageUrl(resizedUrl, imageLoader);
		// The profile's display name fills the localized welcome format.
		String welcomeText = String.format(MessageHelper.getLocalizedString(getString(R.string.onboardingWelcomeFormat)), _profile.getDisplayName());
		_welcomeText.setText(welcomeText);

	}

	public void setProfile(ProfileModel profile, Avatar avatar) {
		_profile = profile;
		_avatar = avatar;
	}

	@Override
	public void onClick(View v) {
		// A click on the registered button leaves onboarding through the auth activity's
		// navigateToMain.
		getAuthActivity().navigateToMain();
	}
}
