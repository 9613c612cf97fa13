/*
 * Base for fragments hosted by AuthActivity, which exposes the host under that type and hides the
 * soft keyboard on each resume.
 */
package com.evtetec.disneylife.views.fragments;

import com.evtetec.disneylife.views.activities.AuthActivity;

public abstract class BaseAuthFragment extends BaseAnalyticsFragment {

    protected AuthActivity getAuthActivity() {
        return (AuthActivity)getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideKeyboard();
    }
}
