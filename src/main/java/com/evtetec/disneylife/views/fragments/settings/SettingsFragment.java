/*
 * Drives the settings screen. It has rows that open device settings and registered devices, a
 * sign-out button, underlined links that open legal and help pages in the app's web view, and an
 * about overlay showing the app's version and build. All wiring happens in onViewCreated. There it
 * sets click listeners that navigate through MainActivity and usually log a matching analytics
 * event, then fills the row icons and link texts. The about overlay is a ScrollView switched
 * between visible and gone by the about link, its close icon and the back button.
 */
package com.evtetec.disneylife.views.fragments.settings;

import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.fragments.BaseAnalyticsFragment;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class SettingsFragment extends BaseAnalyticsFragment
{
    private static final String TAG = SettingsFragment.class.getSimpleName();

    @InjectView(R.id.device_settings) private LinearLayout deviceSettings;
    @InjectView(R.id.device_management) private LinearLayout deviceManagement;
    @InjectView(R.id.sign_out) private Button signOut;
    @InjectView(R.id.disneylife_terms) private TextView disneyLifeTerms;
    @InjectView(R.id.disney_terms) private TextView disneyTerms;
    @InjectView(R.id.privacy_policy) private TextView privacyPolicy;
    @InjectView(R.id.privacy_notice) private TextView privacyNotice;
    @InjectView(R.id.about) private TextView about;
    @InjectView(R.id.about_life) private TextView aboutLife;
    @InjectView(R.id.visitLink) private TextView visitLink;
    @InjectView(R.id.guestLink) private TextView guestLink;
    @InjectView(R.id.about_modal) private ScrollView aboutModal;
    @InjectView(R.id.close) private ImageView close;
    @InjectView(R.id.version) private TextView version;
    @InjectView(R.id.build) private TextView build;
    @InjectView(R.id.device_management_icon) private NetworkImageView deviceManagementIcon;
    @InjectView(R.id.device_settings_icon) private NetworkImageView deviceSettingsIcon;

    /**
     * Keys passed to ImageAPIHelper in loadButtons to build the URLs of the two row icons.
     */
    final String DEVICE_SETTINGS_ICON_KEY = "hrzn_icon_ui_device_settings";
    final String DEVICE_MANAGEMENT_ICON_KEY = "hrzn_icon_ui_registered_devices";

    @Inject AuthManager authManager;

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    /**
     * Empty public no-argument constructor, which the Android framework needs to re-create the
     * fragment.
     */
    public SettingsFragment() {
    }

    @Override
    protected String getAnalyticsPageName() {
        return CTOPageNames.SETTINGS;
    }

    @Override
    protected String getOmnitureAnalyticsPageName() {
        return OmniturePageNames.SETTINGS;
    }

    @Override
    protected CTOPageIdSource getAnalyticsPageSource() {
        return CTOPageIdSource.Settings;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.frag_settings, container, false);
    }

    @Override
    protected String getHeaderName() { return MessageHelper.getLocalizedString("settings"); }

    @Override
    public void onResume() {
        super.onResume();

        // Clears any progress indicator still showing when this screen resumes. No code in this
        // fragment shows the indicator itself.
        hideProgressIndicator();
    }

    @Override
    public String getFragmentName()
    {
        return TAG;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        //Change about text to have underline
        TextView aboutText = (TextView)view.findViewById(R.id.about_life);
        // ORs the underline flag into the current paint flags, so flags already set on the view
        // are kept. The legal and about links below use the same pattern.
        aboutText.setPaintFlags(aboutText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView deviceSettingsText = (TextView)view.findViewById(R.id.device_settings_text);
        String deviceSettingsTextValue = MessageHelper.getLocalizedString("device_settings_text");
        // Localized text replaces the layout's label only when non-empty. An empty lookup keeps
        // the text from the layout.
        if(!deviceSettingsTextValue.isEmpty()) {
            deviceSettingsText.setText(deviceSettingsTextValue);
        }

        deviceSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v) {
                ((MainActivity) getActivity()).showDeviceSettings();
                horizonApp.getAnalyticsManager().trackDeviceSettingsNav();
            }
        });

        TextView deviceMgmtText = (TextView)view.findViewById(R.id.device_management_text);
        String deviceMgmtTextValue = MessageHelper.getLocalizedString("device_management_text");
        // Same empty-string fallback as the device settings label above.
        if(!deviceMgmtTextValue.isEmpty()) {
            deviceMgmtText.setText(deviceMgmtTextValue);
        }

        deviceManagement.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v) {
                ((MainActivity) getActivity()).showRegisteredDevices();
                horizonApp.getAnalyticsManager().trackDeviceManagementNav();
            }
        });

        signOut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v) {
                // Ends the session through the auth manager before returning to the splash screen.
                // The logout event is recorded last, after navigation has started.
                authManager.signOut();
                ((MainActivity) getActivity()).returnToSplashScreen();
                horizonApp.getAnalyticsManager().trackAccountLogout();
            }
        });
        disneyLifeTerms.setPaintFlags(disneyLifeTerms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        disneyLifeTerms.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v) {
                String headerName = MessageHelper.getLocalizedString((getString(R.string.lifeTermsOfUse)));
                // The URL is read from the app config at tap time, so a config change is picked up
                // without rebuilding the view.
                MainActivity.getInstance().showWebview(horizonApp.getConfig().getPages().getTos(), headerName);
                horizonApp.getAnalyticsManager().trackTermsNav();
            }
        });

        disneyTerms.setPaintFlags(disneyTerms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        disneyTerms.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v) {
                String headerName = MessageHelper.getLocalizedString(getString(R.string.termsOfUse));
                MainActivity.getInstance().showWebview(horizonApp.getConfig().getPages().getDisneyTos(), headerName);
                // Both terms links record the same terms navigation event, so analytics counts
                // them together.
                horizonApp.getAnalyticsManager().trackTermsNav();
            }
        });
        about.setPaintFlags(about.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        about.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Opening the overlay only changes its visibility; nothing is rebuilt. The close
                // icon and the back button hide it again.
                aboutModal.setVisibility(View.VISIBLE);
                horizonApp.getAnalyticsManager().trackAboutNav();
            }
        });
        privacyPolicy.setPaintFlags(privacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicy.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v) {
                String headerName = MessageHelper.getLocalizedString("privacy_policy");
                MainActivity.getInstance().showWebview(horizonApp.getConfig().getPages().getPrivacyPolicy(), headerName);
                horizonApp.getAnalyticsManager().trackPrivacyPolicyNav();
            }
        });
        privacyNotice.setPaintFlags(privacyNotice.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyNotice.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v) {
                String headerName = MessageHelper.getLocalizedString("privacy_notice");
                MainActivity.getInstance().showWebview(horizonApp.getConfig().getPages().getPrivacyNotice(), headerName);
                horizonApp.getAnalyticsManager().trackPrivacyNoticeNav();
            }
        });
        visitLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Fixed address with a null header, whereas the other links take their URL from
                // the config and a localized header.
                MainActivity.getInstance().showWebview("https://disneylife.com", null);
            }
        });
        guestLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The header is the localized help button label. The URL is the same configured
                // help page that loadText shows as this link's text.
                String headerName = MessageHelper.getLocalizedButtonLabel("help", 0);
                MainActivity.getInstance().showWebview(horizonApp.getConfig().getPages().getHelp(), headerName);
                horizonApp.getAnalyticsManager().trackHelpPageNav();
            }
        });
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Hides the overlay with GONE, matching the back-button path, so handleBackPressed
                // sees it as closed.
                aboutModal.setVisibility(View.GONE);
            }
        });

        loadButtons();
        loadText();
    }

    @Override
    public boolean handleBackPressed() {
        // While the about overlay is open, back closes it and reports the press as handled.
        // Otherwise it returns false and leaves the press unhandled here.
        if(aboutModal.getVisibility() == View.VISIBLE) {
            aboutModal.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void loadButtons()
    {
        // set up device icons
        deviceSettingsIcon.setImageUrl(ImageAPIHelper.resizeIconUrlFromKey(DEVICE_SETTINGS_ICON_KEY), horizonApp.getImageLoader());
        // Both icons load through the app's shared image loader, using resized URLs built from the
        // two key constants.
        deviceManagementIcon.setImageUrl(ImageAPIHelper.resizeIconUrlFromKey(DEVICE_MANAGEMENT_ICON_KEY), horizonApp.getImageLoader());
    }

    private void loadText()
    {
        // Both links are underlined with HTML u markup rather than the paint flag used elsewhere.
        // The help link shows the configured help URL itself as its text.
        visitLink.setText(Html.fromHtml("<u>disneylife.com</u>"));
        guestLink.setText(Html.fromHtml("<u>" + horizonApp.getConfig().getPages().getHelp() + "</u>"));

        try
        {
            // Version name and version code come from this package's PackageInfo, requested with
            // flags 0 so no extra data is returned. The code is an int, so it is converted to a
            // String before display.
            version.setText(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
            build.setText(String.valueOf(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the package lookup fails, the error is only logged, and both fields keep the text
            // they had from the layout.
            Log.d("Error", e.toString());
        }
    }
}
