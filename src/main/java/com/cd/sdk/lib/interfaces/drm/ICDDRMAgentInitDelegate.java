package com.cd.sdk.lib.interfaces.drm;

import com.cd.sdk.lib.models.exceptions.DRMDownloadException;

/**
 * Told, on the main thread, how an asynchronous DRM agent initialisation ended.
 */
public interface ICDDRMAgentInitDelegate {
    void callOnceInited(Object sender);

    void errorOnInitialization(DRMDownloadException exception);
}
