/*
 * Lets callers open the downloads screen, or a passcode screen for a profile, and get back the
 * passcode fragment shown.
 */
package com.evtetec.disneylife.views.activities;

import com.evtetec.disneylife.views.fragments.profile.PasscodeFragment;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;

public interface INavActivity {
    void showDownloads();

    PasscodeFragment showPasscode(ProfileModel profile,boolean isAuthentication, PasscodeFragment.PasscodeListener passcodeListener);
}
