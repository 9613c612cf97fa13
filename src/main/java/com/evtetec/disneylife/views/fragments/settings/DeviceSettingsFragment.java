/*
 * Adds push-notification handling to the device settings screen. Flipping the push toggle
 * registers or disables push notifications and records the opt-in choice. Every change, push
 * included, then goes to the base handler.
 */
package com.evtetec.disneylife.views.fragments.settings;

import android.widget.CompoundButton;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.GCMManager;

public class DeviceSettingsFragment extends DeviceSettingsFragmentBase
{
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId()){
            case R.id.tb_push:
                if (isChecked)
                {
                    GCMManager.instance().registerPushNotifications();
                }
                else {
                    GCMManager.instance().disablePushNotifications();
                }
                horizonApp.getAnalyticsManager().trackPushNotificationsOptIn(isChecked);
                break;
        }
        // Runs for every button, so the base class still stores the Wi-Fi, quality and limit
        // changes and logs the generic toggle event.
        super.onCheckedChanged(buttonView, isChecked);
    }
}
