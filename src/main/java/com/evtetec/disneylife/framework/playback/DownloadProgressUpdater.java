package com.evtetec.disneylife.framework.playback;

import com.cd.sdk.lib.interfaces.playback.IMediaProgressUpdater;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.playback.StreamingMediaProgressUpdater;
import com.evtetec.disneylife.framework.ApplicationSettings;
import com.evtetec.disneylife.managers.HorizonAppBase;

import android.util.Log;

import sdk.contentdirect.webservice.json.JsonClientDelegate;
import sdk.contentdirect.webservice.message.UpdateContentProgress;
import sdk.contentdirect.webservice.message.ViewContent;

/**
 * Reports progress of the downloaded content through a media progress updater.
 */
public class DownloadProgressUpdater {
    private static DownloadProgressUpdater _instance;
    protected IMediaProgressUpdater _mediaProgressUpdater;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    /**
     * Lazily created instance shared by all flows. Starting one content replaces the updater of
     * the one before.
     */
    public static DownloadProgressUpdater getInstance() {
        if (_instance == null)
            _instance = new DownloadProgressUpdater();
        return _instance;
    }

    /**
     * Reports a stop at position 0. Does nothing unless the last startContent succeeded.
     */
    public void stopContent() {
        IMediaProgressUpdater updater = _mediaProgressUpdater;
        if (updater != null)
            updater.contentStopped(0);
    }

    /**
     * Replaces the current updater without stopping it, so callers stop it first. Any failure,
     * such as a non-numeric viewing plan id, clears the previous updater and is logged.
     */
    public void startContent(DownloadedInfo mDownloadInfo, ViewContent.Response response) {

        try {
            _mediaProgressUpdater = new StreamingMediaProgressUpdater(horizonApp,
                    new JsonClientDelegate<UpdateContentProgress.Response>(horizonApp),
                    0,
                    mDownloadInfo.ProductExternalId,
                    ApplicationSettings.getInstance().productExternalReferenceType,
                    Integer.parseInt(horizonApp.getCsgViewingPlanId()),
                    null,
                    response.ViewContentReference);

        } catch (Exception e) {
            _mediaProgressUpdater = null;
            Log.e("DownloadProgressUpdater", "Could not start content progress updates", e);
        }
    }
}
