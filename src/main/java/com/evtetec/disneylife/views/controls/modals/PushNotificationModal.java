/*
 * Asks the user whether to receive push notifications. Either button applies the choice through
 * the GCM manager, reports it to analytics and stores it as the "push" preference before closing.
 * The modal holds no data, so it needs no arguments.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.databinding.ModalPushNotificationBinding;
import com.evtetec.disneylife.managers.GCMManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.analytics.AnalyticsManager;

public class PushNotificationModal extends Modal {
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    private ModalPushNotificationBinding _binding;
    private AnalyticsManager _analyticsManager = AnalyticsManager.getInstance();

    public static PushNotificationModal newInstance() {
        return new PushNotificationModal();
    }

    @Override
    public void createBody(LayoutInflater inflater, ViewGroup body) {
        _binding = ModalPushNotificationBinding.inflate(inflater, body, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _binding.buttonOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enablePushNotifications();
            }
        });

        _binding.buttonOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disablePushNotifications();
            }
        });
    }

    private void enablePushNotifications(){
        GCMManager.instance().registerPushNotifications();

        _analyticsManager.trackPushNotificationsOptIn(true);
        // commit writes the preference synchronously, so the stored choice is in place before
        // dismiss runs.
        horizonApp.getSharedPref().edit().putBoolean("push", true).commit();

        dismiss();
    }

    private void disablePushNotifications(){
        // Mirrors enablePushNotifications with false in every step, so both buttons store a value
        // and close the modal.
        GCMManager.instance().disablePushNotifications();
        _analyticsManager.trackPushNotificationsOptIn(false);
        horizonApp.getSharedPref().edit().putBoolean("push", false).commit();

        dismiss();
    }
}
