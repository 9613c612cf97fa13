/*
 * Plugs the app's own flow into the SDK's media initialization service. For each PlayMediaRequest
 * it builds a HorizonMediaInitializationFlow from the service's delegate, caption name and
 * supported formats, the app's URL transformer, and a licence acquirer.
 */
package com.evtetec.disneylife.services;

import android.content.Context;

import com.cd.sdk.lib.obmelia.drm.LicenseAcquirer;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.cd.sdk.lib.playback.MediaInitializationFlow;
import com.cd.sdk.lib.playback.MediaInitializationFlowService;
import com.evtetec.disneylife.managers.HorizonAppBase;

import sdk.contentdirect.common.interfaces.ILicenseAcquirer;

public class HorizonMediaInitializationFlowService extends MediaInitializationFlowService {

    /**
     * Fetched when the service object is constructed, so the app singleton must exist by then.
     */
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();


    @Override
    protected MediaInitializationFlow getMediaInitializationFlow(PlayMediaRequest request) {
        Context context = getApplicationContext();
        return new HorizonMediaInitializationFlow(context, request, mServiceDelegate,
                                                  mCaptionName, mSupportedFormatTypes,
                                                  horizonApp.getRegexURLTransformer(),
                                                  getLicenseAcquirer(context, request));
    }


    @Override
    protected ILicenseAcquirer getLicenseAcquirer(Context applicationContext, PlayMediaRequest playMediaRequest) {
        // Creates a fresh acquirer on each call, bound to the application context.
        return new LicenseAcquirer(applicationContext);
    }
}
