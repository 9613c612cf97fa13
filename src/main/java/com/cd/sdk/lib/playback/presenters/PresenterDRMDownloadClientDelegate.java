/*
 * Adapts DRM download client callbacks for a player view. A success or error is passed to an
 * overridable handler only while the view reference is non-null; otherwise a warning is logged and
 * the result is dropped. Subclasses customise behaviour by overriding the two protected handlers,
 * which do nothing by default.
 */
package com.cd.sdk.lib.playback.presenters;

import com.cd.sdk.lib.interfaces.playback.IPlayerView;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.responses.DRMDownloadResponseBase;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.delegates.DRMDownloadClientDelegate;

public abstract class PresenterDRMDownloadClientDelegate<M extends DRMDownloadResponseBase> extends
        DRMDownloadClientDelegate<M> {

    private static final String TAG = PresenterDRMDownloadClientDelegate.class.getSimpleName();

    private IPlayerView playerView;

    public PresenterDRMDownloadClientDelegate(IPlayerView view) {
        playerView = view;
    }

    @Override
    public void OnRequestSuccessful(M drmDownloadResponse) {
        // If the delegate was constructed with a null view, the response never reaches the handler
        // and is only logged.
        if (playerView != null) {
            handleSuccessfulResponse(drmDownloadResponse);
        } else {
            SdkLog.getLogger().log(Level.WARNING,
                    "OnRequestSuccessful occured, but the View is no longer available.");
        }
    }

    @Override
    public void OnRequestError(DRMDownloadException e) {
        // The base class error handling runs before the view check, so it still happens when no
        // view is present.
        super.OnRequestError(e);
        if (playerView != null) {
            handleUnknownError(e);
        } else {
            SdkLog.getLogger().log(
                    Level.WARNING,
                    "OnRequestError occured, but the View is no longer available:"
                            + e.toString());
        }
    }

    /***** Default handlers *****/

    protected void handleSuccessfulResponse(M response) {

    }

    /**
     * Both default handlers are empty, so without an override a response or error is consumed with
     * no effect.
     */
    protected void handleUnknownError(DRMDownloadException e) {

    }

}
