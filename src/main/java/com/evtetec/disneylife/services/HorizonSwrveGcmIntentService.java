/*
 * Gates Swrve push notifications behind the user's "push" preference, which counts as off when
 * unset, and still defers to the Swrve base check.
 */
package com.evtetec.disneylife.services;

import com.evtetec.disneylife.managers.HorizonAppBase;
import com.swrve.sdk.gcm.SwrveGcmIntentService;

public class HorizonSwrveGcmIntentService extends SwrveGcmIntentService {

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    public HorizonSwrveGcmIntentService() {
        super();
    }

    @Override
    public boolean mustShowNotification() {
        return horizonApp.getSharedPref().getBoolean("push", false) && (super.mustShowNotification());
    }

}
