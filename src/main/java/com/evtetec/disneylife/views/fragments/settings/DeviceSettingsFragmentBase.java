/*
 * Builds the device settings screen: a Wi-Fi toggle, a push toggle, a better/good download quality
 * choice, and an optional storage limit for downloads set with a slider in whole gigabytes.
 * onResume restores the toggles and quality from preferences, onCheckedChanged writes and tracks
 * each change at once, and onPause writes the visible states again. loadLimits derives the
 * slider's range and start value from device storage totals. While dragging, clampLimits bounds
 * the value and applyLimits(SeekBar) stores it in bytes. Listeners are attached in onViewCreated
 * before any state is restored, so restoring values can itself run the change handlers.
 */
package com.evtetec.disneylife.views.fragments.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonTextView;
import com.evtetec.disneylife.managers.DownloadManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.HorizonPreferences;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.ProgressOverlay;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.fragments.BaseAnalyticsFragment;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class DeviceSettingsFragmentBase extends BaseAnalyticsFragment implements CompoundButton.OnCheckedChangeListener
{
    private static final String TAG = DeviceSettingsFragmentBase.class.getSimpleName();

    /**
     * Preference keys; WIFI and PUSH are read in onResume and written on each toggle change and
     * again in onPause.
     */
    private static final String WIFI = "wifi";
    private static final String PUSH = "push";

    /**
     * IS_LIMITED holds whether the limit is on; DOWNLOAD_LIMIT holds the limit in bytes, not
     * gigabytes.
     */
    private static final String IS_LIMITED = "limit_downloads";
    private static final String DOWNLOAD_LIMIT = "download_limit";

    /**
     * Byte multipliers kept as long: B_IN_GB is 1073741824, so multiplying slider gigabytes by it
     * as an int would already overflow at 2 GB.
     */
    final static long B_IN_MB = 1024 * 1024;
    final static long B_IN_GB = B_IN_MB * 1024;

    @Inject
    AuthManager _authManager;

    /**
     * App singleton and its two preference stores, fetched once when the fragment object is
     * constructed.
     */
    protected HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    private SharedPreferences sharedPreferences = horizonApp.getSharedPref();
    private HorizonPreferences horizonPreferences = horizonApp.getPreferences();
    @InjectView(R.id.tb_wifi) private ToggleButton tb_wifi;
    @InjectView(R.id.tb_push) private ToggleButton tb_push;
    @InjectView(R.id.push_wrap) protected ViewGroup push_wrap;
    @InjectView(R.id.tv_push_title) protected HorizonTextView tv_push_title;
    @InjectView(R.id.tv_stream_wifi) private TextView tv_stream_wifi;
    @InjectView(R.id.tv_stream_wifi_desc) private TextView tv_stream_wifi_desc;

    @InjectView(R.id.radioButtonBetter) private RadioButton rb_quality_better;
    @InjectView(R.id.radioButtonGood) private RadioButton rb_quality_good;

    @Override
    protected String getAnalyticsPageName() { return CTOPageNames.DEVICE_SETTINGS; }

    @Override
    protected String getOmnitureAnalyticsPageName() { return OmniturePageNames.DEVICE_SETTINGS; }

    @Override
    protected CTOPageIdSource getAnalyticsPageSource() { return CTOPageIdSource.Settings; }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frag_device_settings, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // set titles / labels
        tv_stream_wifi.setText(MessageHelper.getLocalizedString(getString(R.string.tvStreamWifi)));
        tv_stream_wifi_desc.setText(MessageHelper.getLocalizedString(getString(R.string.wifiDesc)));

        // set the toggle listeners
        tb_wifi.setOnCheckedChangeListener(this);
        tb_push.setOnCheckedChangeListener(this);
        tb_limit.setOnCheckedChangeListener(this);

        rb_quality_better.setOnCheckedChangeListener(this);
        rb_quality_good.setOnCheckedChangeListener(this);

        // Each slider move, including programmatic setProgress calls, is clamped and then saved,
        // so the stored limit follows the slider immediately rather than on release.
        limit_slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // clampLimits may call setProgress with a different value, which re-enters this
                // callback; applyLimits reads the progress from the seek bar rather than the raw
                // argument, so it saves the bounded value.
                clampLimits(seekBar, progress);
                applyLimits(seekBar);
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) { }
        });

        // Runs after the slider listener is attached, so setting the start progress in loadLimits
        // goes through the clamp-and-save path.
        loadLimits();
    }

    @Override
    protected String getHeaderName()
    {
        return MessageHelper.getLocalizedString("device_settings");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "Entered onResume");
        // Restoring checked state fires onCheckedChanged when the state differs, which writes the
        // value back and, for push in DeviceSettingsFragment, registers or disables notifications.
        Boolean wifi = sharedPreferences.getBoolean(WIFI, true);             // default is true
        tb_wifi.setChecked(wifi);

        Boolean push = sharedPreferences.getBoolean(PUSH, false);            // default is false
        tb_push.setChecked(push);

        // The two radio buttons are set to opposite states so exactly one of them shows as
        // selected.
        Boolean storageQuality = horizonPreferences.getDownloadQualityBetterPreference();
        rb_quality_better.setChecked(storageQuality);
        rb_quality_good.setChecked(!storageQuality);

        Log.d(TAG, "\t sp_wifi :" + wifi + "\t sp_push :" + push);
    }

    @Override
    public String getFragmentName() { return TAG; }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean handleBackPressed()
    {
        // Reports the final Wi-Fi and push states when leaving by back.
        horizonApp.getAnalyticsManager().trackDeviceSettingsUpdated(tb_wifi.isChecked(), tb_push.isChecked());
        return false;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Writes the visible states again on pause so the stored values match the screen as it is
        // left.
        boolean isChecked_wifi = tb_wifi.isChecked();
        boolean isChecked_push = tb_push.isChecked();
        boolean qual_Better = rb_quality_better.isChecked();

        horizonPreferences.setSharedPref(WIFI, isChecked_wifi);
        horizonPreferences.setSharedPref(PUSH, isChecked_push);
        horizonPreferences.setDownloadQualityBetterPreference(qual_Better);

        // Removes any progress overlay still shown when the screen goes to the background.
        ProgressOverlay.clear();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch(buttonView.getId())
        {
            // The stored Wi-Fi value follows isChecked, and setCsgDownloadSettings is called only
            // after that write.
            case R.id.tb_wifi:
                if (isChecked)
                {
                    horizonPreferences.setSharedPref(WIFI, true);
                }
                else
                {
                    horizonPreferences.setSharedPref(WIFI, false);
                }

                horizonApp.setCsgDownloadSettings();
                horizonApp.getAnalyticsManager().trackDeviceSettingsWifiToggled(isChecked);
                break;
            // Radio buttons act only when becoming checked; the partner's unchecked event is
            // ignored so it cannot overwrite the choice. Better is tracked as "hd", Good as "sd".
            case R.id.radioButtonBetter:
                if (isChecked) {
                    horizonPreferences.setDownloadQualityBetterPreference(true);
                    horizonApp.getAnalyticsManager().trackDownloadQualityToggled("hd");
                }

                break;
            case R.id.radioButtonGood:
                if (isChecked) {
                    horizonPreferences.setDownloadQualityBetterPreference(false);
                    horizonApp.getAnalyticsManager().trackDownloadQualityToggled("sd");
                }
                break;
            // Toggling the limit only shows or hides the controls and stores IS_LIMITED; the
            // stored byte limit is left as it is.
            case R.id.tb_limit:
                if (isChecked) {
                    applyLimits();
                } else {
                    removeLimits();
                }
                horizonApp.getAnalyticsManager().trackDownloadLimitToggled(isChecked);
        }

        // Runs for every change that reaches this method, including radio buttons, the limit
        // toggle and ids not handled by the switch.
        horizonApp.getAnalyticsManager().trackDeviceSettingsToggle(isChecked);
    }

    @InjectView(R.id.limit_controls) private RelativeLayout limit_controls;
    @InjectView(R.id.tb_limit) private ToggleButton tb_limit;
    @InjectView(R.id.limitSpaceSlider) private SeekBar limit_slider;
    @InjectView(R.id.maxStorage) private TextView max_storage;
    @InjectView(R.id.allocatedLimit) private TextView allocated_storage;
    @InjectView(R.id.limitSpaceSliderFill) private ImageView limit_fill;
    @InjectView(R.id.limitSpaceSliderFillEnd) private View limit_fill_end;

    /**
     * Slider bounds in whole gigabytes. maxStorage is total device storage; usedStorage is space
     * already taken plus space reserved for unfinished downloads. Both are set in loadLimits and
     * read by clampLimits and applyLimits.
     */
    private int maxStorage;
    private int usedStorage;

    private void loadLimits()
    {
        boolean limitsEnabled = sharedPreferences.getBoolean(IS_LIMITED, false);
        // Example: 48 GB external plus 16 GB internal gives maxBytes 68719476736, so maxStorage is
        // 64. With no stored limit the default is maxBytes, so limitGBs is also 64. Integer
        // division drops fractions, so 63.9 GB becomes 63.
        long maxBytes  = Utils.getTotalExternalMemorySize() + Utils.getTotalInternalMemorySize();
        maxStorage = (int) (maxBytes / B_IN_GB);
        int limitGBs = (int) (sharedPreferences.getLong(DOWNLOAD_LIMIT, maxBytes) / B_IN_GB);

        // Bytes still to download count as taken: with 20 GB free and 2 GB pending, freeGBs is
        // 18.0 and usedStorage is 64 - 18 = 46.
        long freeBytes = Utils.getAvailableExternalMemorySize() + Utils.getAvailableInternalMemorySize();
        float freeGBs  = (freeBytes - getCurrentDownloadsStorage()) / (float) B_IN_GB;
        usedStorage = maxStorage - (int) freeGBs;

        // setMax comes before setProgress so the start value is not cut to the seek bar's earlier
        // maximum. Both bound fields are already set, because setProgress can fire the clamping
        // listener.
        limit_slider.setMax(maxStorage);
        limit_slider.setProgress(limitGBs);
        // setChecked fires onCheckedChanged when the state changes, which writes IS_LIMITED again
        // and tracks the toggle.
        tb_limit.setChecked(limitsEnabled);
        limit_controls.setVisibility(limitsEnabled ? View.VISIBLE : View.GONE);

        // Share of storage taken: (64 - 18) / 64 = 0.71875 in the example, so limit_fill gets
        // weight 0.28125 and limit_fill_end gets 0.71875.
        float percent = (maxStorage - freeGBs) / maxStorage;
        LinearLayout.LayoutParams params;
        params = (LinearLayout.LayoutParams) limit_fill.getLayoutParams();
        params.weight = 1.0f - percent;
        limit_fill.setLayoutParams(params);
        params = (LinearLayout.LayoutParams) limit_fill_end.getLayoutParams();
        params.weight = percent;
        limit_fill_end.setLayoutParams(params);

        max_storage.setText(maxStorage + " GB");
        // The label shows the slider total and the headroom above used space; in the example that
        // is 64 and 64 - 46 = 18.
        int total = limit_slider.getProgress();
        allocated_storage.setText(String.format(MessageHelper.getLocalizedString(getString(R.string.deviceStorageLimit)),
                              total, total - usedStorage));
    }

    /**
     * Only reveals the controls and sets the flag; applyLimits(SeekBar) saves the byte limit
     * separately as the slider moves.
     */
    private void applyLimits()
    {
        limit_controls.setVisibility(View.VISIBLE);
        horizonPreferences.setSharedPref(IS_LIMITED, true);
    }

    /**
     * Hides the controls and clears the flag but keeps DOWNLOAD_LIMIT, so the last chosen value
     * stays stored.
     */
    private void removeLimits()
    {
        limit_controls.setVisibility(View.GONE);
        horizonPreferences.setSharedPref(IS_LIMITED, false);
    }

    private void clampLimits(SeekBar seekBar, int progress)
    {
        // Passes usedStorage as the lower and maxStorage as the upper bound to Utils.clamp and
        // writes the result back to the slider.
        progress = Utils.clamp(progress, usedStorage, maxStorage);
        seekBar.setProgress(progress);
    }

    private void applyLimits(SeekBar seekBar)
    {
        // The label and the stored limit both come from the current progress. The long cast
        // happens before the multiplication, so 3 GB is stored as 3221225472 bytes instead of an
        // overflowed int.
        int progress = seekBar.getProgress();
        allocated_storage.setText(String.format(MessageHelper.getLocalizedString(getString(R.string.deviceStorageLimit)),
                                            progress, progress - usedStorage));
        horizonPreferences.setSharedPref(DOWNLOAD_LIMIT, ((long)seekBar.getProgress()) * B_IN_GB);
        horizonApp.getAnalyticsManager().trackDeviceSettingsLimitDeviceSpace(((long)seekBar.getProgress())*B_IN_GB);
    }

    private long getCurrentDownloadsStorage()
    {
        long total = 0;
        // Counts only unfinished downloads (downloading, queued or paused), adding the bytes each
        // still needs: a 1000 MB file with 400 MB done adds 600 MB.
        for (DownloadedInfo download : DownloadManager.getInstance().getDownloadedInfoValues())
        {
            if (DownloadManager.isDownloading(download) ||
                    DownloadManager.isQueued(download) ||
                    DownloadManager.isPaused(download) )
            {
                total += download.FileSizeTotalBytes - download.FileSizeDownloadedBytes;
            }
        }
        // The size fields are in bytes, so the sum is returned as bytes.
        return total;
    }
}
