/*
 * Login screen that reveals one button for each social login type enabled in the app config and
 * passes each tap to the auth activity. The enabled types are read from the HorizonAppBase config
 * when the fragment object is constructed. onViewCreated walks them to show and wire the OneID,
 * Facebook and Google buttons. A tap first stores the chosen source in _pagePid, so the analytics
 * call that follows reports it, and then starts the matching sign-in.
 */
package com.evtetec.disneylife.views.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.databinding.FragSocialSigninBinding;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.fragments.BaseAuthFragment;
import com.evtetec.horizonhttp.datamodel.config.ConfigAvailablePlatformLogins;
import com.evtetec.horizonhttp.datamodel.config.ConfigLoginType;

import java.util.ArrayList;
import java.util.List;

public class SocialSignInFragment extends BaseAuthFragment {
    public static final String TAG = SocialSignInFragment.class.getSimpleName();

    @Override
    public String getFragmentName() { return TAG; }

    @Override
    protected String getOmnitureAnalyticsPageName() { return OmniturePageNames.LOGIN_FORM; }
    /**
     * Reports the source of the last button tapped, or Unknown before any tap.
     */
    @Override
    protected CTOPageIdSource getAnalyticsPageSource() { return _pagePid; }
    private CTOPageIdSource _pagePid = CTOPageIdSource.Unknown;

    private FragSocialSigninBinding _binding;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    /**
     * Read once at construction, not at view creation. A null login config gives an empty list, so
     * the loop in onViewCreated reveals no buttons.
     */
    ConfigAvailablePlatformLogins availablePlatformLogins = horizonApp.getConfig().getAvailablePlatformLogins();
    private List<ConfigLoginType> supportedPlatforms = availablePlatformLogins != null ? availablePlatformLogins.getLoginType() : new ArrayList<ConfigLoginType>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _binding = FragSocialSigninBinding.inflate(inflater, container, false);
        return _binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Button labels are set before the config loop decides which buttons become visible.
        setUpText();

        _binding.socialSignInAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {getAuthActivity().navigateToTOS();
            }
        });

        // Each config entry is compared against the three sign-in type names. An entry that
        // matches none is ignored, and a repeated type simply sets the same button and listener
        // again.
        for (int i = 0; i<supportedPlatforms.size();i++) {
            String type = supportedPlatforms.get(i).getType();

            // The enum is compared through its toString against the config string, so a null type
            // matches nothing.
            if (ConfigLoginType.Type.oneIdSignin.toString().equals(type)) {
                _binding.oneIdButton.setVisibility(View.VISIBLE);
                if (_binding.oneIdButton.getVisibility() == View.VISIBLE) {
                    _binding.oneIdButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "OneID SignIn button click");
                            // _pagePid must change before trackAnalyticsPageNav, because
                            // getAnalyticsPageSource reads it during that call.
                            _pagePid = CTOPageIdSource.OneIdLogin;
                            trackAnalyticsPageNav(getOmnitureAnalyticsPageName(), getAnalyticsPageName(), getAnalyticsPageSource());
                            getAuthActivity().doOneIdSignIn();
                        }
                    });
                }
            }

            if (ConfigLoginType.Type.facebookSignin.toString().equals(type)) {
                _binding.facebookButton.setVisibility(View.VISIBLE);
                if (_binding.facebookButton.getVisibility() == View.VISIBLE) {
                    _binding.facebookButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "Facebook SignIn button click");
                            _pagePid = CTOPageIdSource.FacebookLogin;
                            trackAnalyticsPageNav(getOmnitureAnalyticsPageName(), getAnalyticsPageName(), getAnalyticsPageSource());
                            getAuthActivity().doFacebookSignIn();
                        }
                    });
                }
            }

            if (ConfigLoginType.Type.googleSignin.toString().equals(type)) {
                _binding.googleButton.setVisibility(View.VISIBLE);
                if (_binding.googleButton.getVisibility() == View.VISIBLE) {
                    _binding.googleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "Google SignIn button click");
                            _pagePid = CTOPageIdSource.GoogleLogin;
                            trackAnalyticsPageNav(getOmnitureAnalyticsPageName(), getAnalyticsPageName(), getAnalyticsPageSource());
                            getAuthActivity().doGoogleSignIn();
                        }
                    });
                }
            }
        }
    }

    /**
     * Each label is a resource string passed through MessageHelper for localization.
     */
    private void setUpText() {
        _binding.headerTitleLabel.setText(MessageHelper.getLocalizedString(getString(R.string.headingLoginToYourAccount)));
        _binding.oneIdButtonText.setText(MessageHelper.getLocalizedString(getString(R.string.signupButtonOneidLogin)));
        _binding.facebookButtonText.setText(MessageHelper.getLocalizedString(getString(R.string.signupButtonFacebookLogin)));
        _binding.googleButtonText.setText(MessageHelper.getLocalizedString(getString(R.string.signupButtonGoogleLogin)));
        // The product string is compared without regard to case. The globeSupportedLogin label is
        // shown only for that product and set to GONE for every other product.
        if (horizonApp.getProduct().equalsIgnoreCase("disney_life_ph")) {
            _binding.globeSupportedLogin.setVisibility(View.VISIBLE);
        }
        else{
            _binding.globeSupportedLogin.setVisibility(View.GONE);
        }

    }
}
