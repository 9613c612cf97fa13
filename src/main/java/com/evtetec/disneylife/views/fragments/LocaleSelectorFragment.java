/*
 * Builds one button per country code in countryList inside the injected localeSelectorList layout.
 * A tap stores that code with BackendSelectorConstants.setAppCountry, shows the progress indicator
 * and then navigates to the splash activity. The country is therefore saved before navigation
 * starts.
 */
package com.evtetec.disneylife.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonButtonView;
import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.framework.NavigationHelperBase;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectView;

/**
 *
 * LocaleSelectorFragment lets the app country be picked and then
 * restarts the app from the splash screen.
 *
 */
public class LocaleSelectorFragment extends BaseAnalyticsFragment {
    private static final String TAG = LocaleSelectorFragment.class.getSimpleName();
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    @InjectView(R.id.locale_selector_list)
    private LinearLayout localeSelectorList;

    /**
     * The order of this list sets the order of the buttons on screen.
     */
    List<String> countryList = new ArrayList<>(Arrays.asList("GB", "IE")); //Currently hard-coded

    public LocaleSelectorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.frag_locale_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // addView(child, i) inserts each button at index i. The buttons keep the list's order and
        // sit ahead of any children the layout already holds.
        for(int i = 0; i < countryList.size(); i++) {
            HorizonButtonView countryButtonView = new HorizonButtonView(getContext());
            localeSelectorList.addView(countryButtonView, i);

            countryButtonView.setText(countryList.get(i));
            // Copied into a final local so the anonymous click listener can capture this
            // iteration's code.
            final String country = countryList.get(i);

            countryButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The country is set first, so it is already stored when the splash activity
                    // is started below.
                    BackendSelectorConstants.setAppCountry(country);
                    showProgressIndicator();
                    NavigationHelperBase.navigateToSplashActivity(getContext());
                }
            });
        }
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
