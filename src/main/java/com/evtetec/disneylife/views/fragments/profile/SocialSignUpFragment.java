/*
 * Sign-up screen that reveals one button for each social sign-up type enabled in the app config
 * and links to the terms, privacy and cookie pages. The enabled types are read from the
 * HorizonAppBase config when the fragment object is constructed, and onViewCreated walks them to
 * show and wire the OneID, Facebook and Google buttons. A tap sets _pagePid before the analytics
 * page-nav call so that the call reports the chosen source. It then logs a named event and starts
 * the matching sign-up on the auth activity.
 */
package com.evtetec.disneylife.views.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.databinding.FragSocialSignupBinding;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.views.fragments.BaseAuthFragment;
import com.evtetec.horizonhttp.datamodel.config.ConfigLoginType;

import java.util.ArrayList;
import java.util.List;

public class SocialSignUpFragment extends BaseAuthFragment {
    private static final String TAG = SocialSignUpFragment.class.getSimpleName();

    @Override
    public String getFragmentName() { return TAG; }

    @Override
    protected String getOmnitureAnalyticsPageName() { return OmniturePageNames.SIGNUP; }
    @Override
    protected CTOPageIdSource getAnalyticsPageSource() { return _pagePid; }
    /**
     * Stays Unknown until a sign-up button is tapped; getAnalyticsPageSource returns it.
     */
    private CTOPageIdSource _pagePid = CTOPageIdSource.Unknown;

    private FragSocialSignupBinding _binding;

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    /**
     * Read once at construction. The config getter is called twice, and a null login config gives
     * an empty list, which leaves every sign-up button untouched.
     */
    private List<ConfigLoginType> supportedPlatforms = horizonApp.getConfig().getAvailablePlatformLogins() != null
            ? horizonApp.getConfig().getAvailablePlatformLogins().getLoginType() : new ArrayList<ConfigLoginType>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _binding = FragSocialSignupBinding.inflate(inflater, container, false);
        return _binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpText();

        _binding.socialSignInAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAuthActivity().navigateToTOS();
            }
        });

        // The header is set here rather than in setUpText, and it follows the button labels.
        _binding.headerTitleLabel.setText(MessageHelper.getLocalizedString(getString(R.string.signUpFreeTrial)));
        _binding.login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current fragment is left first, and sign-in is then shown through the auth
                // activity.
                getAuthActivity().backToPreviousFragment();
                getAuthActivity().showSignIn();
            }
        });

        _binding.disneyTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAuthActivity().navigateToTOS();
            }
        });

        _binding.privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAuthActivity().navigateToPrivacyPolicy();
            }
        });

        _binding.privacyNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAuthActivity().navigateToPrivacyNotice();
            }
        });

        _binding.cookiesPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAuthActivity().navigateToCookiesPolicy();
            }
        });

        // Only the sign-up type names are matched here, so sign-in entries in the same config list
        // reveal nothing on this screen.
        for (int i = 0; i<supportedPlatforms.size();i++){
            String type = supportedPlatforms.get(i).getType();


            // The enum is compared through its toString against the config string, and a null type
            // matches nothing.
            if (ConfigLoginType.Type.oneIdSignup.toString().equals(type)) {
                _binding.oneIdButton.setVisibility(View.VISIBLE);
                _binding.oneIdButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The source must be stored before trackAnalyticsPageNav, because that
                        // call reads it through getAnalyticsPageSource.
                        _pagePid = CTOPageIdSource.OneIdLogin;
                        trackAnalyticsPageNav(getOmnitureAnalyticsPageName(), getAnalyticsPageName(), getAnalyticsPageSource());
                        horizonApp.getAnalyticsManager().logData("OneID Signup Button Click");
                        getAuthActivity().doOneIdSignUp(false, false);
                    }
                });
            }

            if (ConfigLoginType.Type.facebookSignup.toString().equals(type)) {
                _binding.facebookButton.setVisibility(View.VISIBLE);
                _binding.facebookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same order applies for each button: set the source, track page
                        // navigation, log a named event, then hand off to the auth activity.
                        _pagePid = CTOPageIdSource.FacebookLogin;
                        trackAnalyticsPageNav(getOmnitureAnalyticsPageName(), getAnalyticsPageName(), getAnalyticsPageSource());
                        horizonApp.getAnalyticsManager().logData("Facebook Signup Button Click");
                        getAuthActivity().doFacebookSignUp();
                    }
                });
            }

            if (ConfigLoginType.Type.googleSignup.toString().equals(type)){
                _binding.googleButton.setVisibility(View.VISIBLE);
                _binding.googleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _pagePid = CTOPageIdSource.GoogleLogin;
                        trackAnalyticsPageNav(getOmnitureAnalyticsPageName(), getAnalyticsPageName(), getAnalyticsPageSource());
                        horizonApp.getAnalyticsManager().logData("Google Signup Button Click");
                        getAuthActivity().doGoogleSignUp();
                    }
                });
            }
        }
    }

    /**
     * Sets only the three button labels, using resource strings localized through MessageHelper.
     */
    private void setUpText() {
        _binding.oneIdButtonText.setText(MessageHelper.getLocalizedString(getString(R.string.signupButtonEmail)));
        _binding.facebookButtonText.setText(MessageHelper.getLocalizedString(getString(R.string.signupButtonFacebook)));
        _binding.googleButtonText.setText(MessageHelper.getLocalizedString(getString(R.string.signupButtonGoogle)));
    }

}
