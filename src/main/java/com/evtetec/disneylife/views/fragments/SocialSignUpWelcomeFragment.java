/*
 * Shows the welcome step after a social sign-up: the sign-up method label, an email field and an
 * opt-in checkbox for marketing mail. initWithGuestData must run before the view is created,
 * because onViewCreated uses the social type for the label and fills the field from the stored
 * email. The checkbox and the keyboard Done action check the email only while the box is checked.
 * The continue button then either subscribes the email and moves on to profile selection, or shows
 * an error and stays. Touches on the email area scale an icon and switch a background animation,
 * which a checkbox click switches back.
 */
package com.evtetec.disneylife.views.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.volley.Response;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.databinding.FragSocialSignupWelcomeBinding;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.SocialManager;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.utils.AnimUtils;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.activities.AuthActivity;
import com.evtetec.horizonhttp.datamodel.account.MarketingMaterialsRequestModel;
import com.evtetec.horizonhttp.datamodel.account.MarketingMaterialsResponseModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

public class SocialSignUpWelcomeFragment extends BaseAuthFragment {

    private static final String TAG = SocialSignUpWelcomeFragment.class.getSimpleName();

    private FragSocialSignupWelcomeBinding _binding;

    /**
     * Seeded by initWithGuestData, then overwritten with the field text on each checkbox click,
     * Done action and continue press. The subscription log reads it when the reply arrives.
     */
    private String _email;
    private SocialManager.SocialType _socialType;
    private boolean _isMarketingCheckboxSelected = false;
    /**
     * Tracks whether the background animation is active, so that activate and disable each apply
     * their animation once per switch.
     */
    private boolean _emailAnimationActive = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _binding = FragSocialSignupWelcomeBinding.inflate(inflater, container, false);
        return _binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpText();

        // A click re-reads the field, so an address left unchecked while the box was off is
        // flagged as soon as the box is checked.
        _binding.marketingCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "checkbox onClick, isSelected:" + _binding.marketingCheckbox.isChecked());
                _isMarketingCheckboxSelected = _binding.marketingCheckbox.isChecked();

                _email = _binding.socialSignUpEmailEditText.getText();
                if (_isMarketingCheckboxSelected && !StringUtils.isEmail(_email)) {
                    _binding.socialSignUpEmailEditText.setErrorText(MessageHelper.getLocalizedString(getString(R.string.joinEmailInvalid)));
                }
                // Box unchecked or email valid, so clear the error
                else {
                    _binding.socialSignUpEmailEditText.clearError();
                }
                _binding.socialSignUpEmailEditText.clearBorderColor();
                // Each checkbox click returns the email background to its inactive state.
                disableEmailAnimation();
            }
        });

        // Fills the field from _email as set by initWithGuestData.
        _binding.socialSignUpEmailEditText.setText(_email);
        _binding.socialSignUpEmailEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The Done handler is attached only if the field is visible when the view is created; a
        // field shown later gets no handler.
        if (_binding.socialSignUpEmailEditText.getVisibility() == View.VISIBLE) {
            _binding.socialSignUpEmailEditText.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    Log.d(TAG, "onEditorAction");
                    // Handles both the IME Done action and a hardware Enter key-down. keyEvent is
                    // null for IME actions, hence the null check.
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            (keyEvent != null &&
                                    keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        _binding.socialSignUpEmailEditText.clearError();
                        _email = textView.getText().toString();
                        if (_binding.marketingCheckbox.isChecked() && !StringUtils.isEmail(_email)) {
                            _binding.socialSignUpEmailEditText.setErrorText(MessageHelper.getLocalizedString(getString(R.string.joinEmailInvalid)));
                        }
                        else {
                            hideKeyboard();

                        }
                        // Returning true consumes the action, so the keyboard stays open while an
                        // error is shown and closes only through hideKeyboard.
                        return true;
                    }
                    return false;
                }
            });
        }

        _binding.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Analytics need only an activity. The steps below also need it to be an
                // AuthActivity; otherwise the press does nothing more.
                if (horizonApp.getActivity() != null) {
                    horizonApp.getAnalyticsManager().trackSignUpWelcome();
                }

                if (horizonApp.getActivity() instanceof AuthActivity) {
                    _email = _binding.socialSignUpEmailEditText.getText();
                    if (_binding.marketingCheckbox.isChecked()) {
                        // The subscription request is sent and navigation happens at once, without
                        // waiting for the reply. With the box unchecked, the email is not sent at
                        // all.
                        if (StringUtils.isEmail(_email)) {
                            subscribeToMarketingMaterials(new MarketingMaterialsRequestModel(_email, "Horizon_Preregister", horizonApp.getConfig().getLocale()));
                            ((AuthActivity) horizonApp.getActivity()).showProfileSelect(true);
                        } else {
                            _binding.socialSignUpEmailEditText.setErrorText(MessageHelper.getLocalizedString(getString(R.string.joinEmailInvalid)));
                        }
                    } else {
                        ((AuthActivity) horizonApp.getActivity()).showProfileSelect(true);
                    }
                    _binding.socialSignUpEmailEditText.clearBorderColor();
                }
            }
        });
        _binding.socialSignUpEmailEditText.clearBorderColor();
        setupEmailAnimation();
    }

    /**
     * Sends the opt-in request; both outcomes are only logged and do not change the screen.
     */
    void subscribeToMarketingMaterials(MarketingMaterialsRequestModel requestModel) {
        horizonApp.getHttpClient().subscribeMarketingMaterials(requestModel, new Response.Listener<MarketingMaterialsResponseModel>() {
            @Override
            public void onResponse(MarketingMaterialsResponseModel marketingMaterialsResponseModel) {
                Log.d(TAG, "subscribeToMarketingMaterials,  Successful email " + _email);
            }
        }, new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError horizonHttpError) {
                Log.d(TAG, "subscribeToMarketingMaterials, Error on marketing material response: " + horizonHttpError.getResponse());
            }
        });
    }

    public void initWithGuestData(String email, SocialManager.SocialType socialType) {
        this._email = email;
        this._socialType = socialType;
    }

    /**
     * OneId and Facebook get their own labels. Any other value, including null when
     * initWithGuestData was not called, shows the Google label.
     */
    private void setUpText() {
        // Set SignUp type text bar based on social auth
        if (_socialType == SocialManager.SocialType.OneId) {
            _binding.socialSignUpType.setText(MessageHelper.getLocalizedString(getString(R.string.signupButtonEmail)));
        } else if (_socialType == SocialManager.SocialType.Facebook) {
            _binding.socialSignUpType.setText(MessageHelper.getLocalizedString(getString(R.string.signupButtonFacebook)));
        } else {
            _binding.socialSignUpType.setText(MessageHelper.getLocalizedString(getString(R.string.signupButtonGoogle)));
        }

        // Set generic text
        _binding.headerTitleLabel.setText(MessageHelper.getLocalizedString(getString(R.string.signupWelcomeTitle)));
        _binding.continueButton.setText(MessageHelper.getLocalizedString(getString(R.string.signupWelcomeButton)));
        _binding.billingMethodTitle.setText(MessageHelper.getLocalizedString(getString(R.string.signupBillingMethod)));
        _binding.billingMethodText.setText(MessageHelper.getLocalizedString(getString(R.string.signupBillingStoreKey)));
        _binding.welcomeInfo.setText(MessageHelper.getLocalizedString(getString(R.string.signupWillUse)));
        _binding.marketingCheckbox.setText(MessageHelper.getLocalizedString(getString(R.string.signupReceiveMessage)));
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    protected String getOmnitureAnalyticsPageName() {
        return OmniturePageNames.ONBOARDING_WELCOME;
    }

    /**
     * Shared by the container, the icon and the edit text. A press scales the icon up; a release
     * scales it back and activates the background animation. Returning false lets the views carry
     * on with their normal handling, so the edit text still takes focus and places the cursor.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            Log.d(TAG, "onTouch event:" + motionEvent + " view=" + view.toString());
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Scale up
                    AnimUtils.scaleViewUpCenterInwards(_binding.memberEditRightIcon);
                    break;
                case MotionEvent.ACTION_UP:
                    // Scale back down
                    AnimUtils.scaleResetCenterInwards(_binding.memberEditRightIcon);
                    activateEmailAnimation();
                    break;
            }
            return false;
        }
    };

    /**
     * Starts with the background hidden, matching _emailAnimationActive being false, then attaches
     * the touch listener to all three views.
     */
    private void setupEmailAnimation() {
        _binding.emailContainerBackground.setVisibility(View.GONE);
        _binding.emailContainer.setOnTouchListener(onTouchListener);
        _binding.memberEditRightIcon.setOnTouchListener(onTouchListener);
        _binding.socialSignUpEmailEditText.getEditText().setOnTouchListener(onTouchListener);
    }

    /**
     * The flag makes repeated touches do nothing until disableEmailAnimation resets it.
     */
    private void activateEmailAnimation() {
        if (!_emailAnimationActive) {
            AnimUtils.applyAnimation(_binding.emailContainerBackground, R.anim.fade_out_400);
            _binding.emailContainerBackground.setVisibility(View.VISIBLE);
            _emailAnimationActive = true;
        }
    }

    /**
     * Acts only after an activation, then clears the flag so the next touch activates again.
     */
    private void disableEmailAnimation() {
        // Fade to "no-animation" state
        if (_emailAnimationActive) {
            AnimUtils.applyAnimation(_binding.emailContainerBackground, R.anim.fade_in_400);
            _emailAnimationActive = false;
        }
    }
}
