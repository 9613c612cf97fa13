/*
 * Chooses a downloader for a download request. SmoothStreaming content gets an
 * ISManifestDownloader, built with the application object as its DRM agent dependency container,
 * and any other format gets a ByteRangeDownloader. getInstance lazily creates one instance and
 * returns it on every later call.
 */
package com.evtetec.disneylife.framework.playback;

import com.sollaza.sdk.lib.isdownload.ISManifestDownloader;
import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.models.enums.Enums;

import sdk.contentdirect.common.base.DownloaderBase;
import sdk.contentdirect.common.models.DownloaderRequest;
import sdk.contentdirect.drmdownload.downloadsources.ByteRangeDownloader;
import sdk.contentdirect.drmdownload.downloadsources.IDownloaderFactory;

public class SdkDownloaderFactory implements IDownloaderFactory {
    private static IDownloaderFactory _downloaderFactory;

    public static IDownloaderFactory getInstance() {
        if (_downloaderFactory == null)
            _downloaderFactory = new SdkDownloaderFactory();

        return _downloaderFactory;
    }

    @Override
    public DownloaderBase create(DownloaderRequest downloaderRequest) {

        DownloaderBase providerInstance = null;

            if(downloaderRequest.downloadInfo.checkAndGetContentFormatType() == Enums.MediaFormatType.SmoothStreaming){

                // The Application class must implement ICDDrmAgentInitDependencyContainer, or this
                // cast throws ClassCastException.
                ICDDrmAgentInitDependencyContainer applicationInitializer =
                        (ICDDrmAgentInitDependencyContainer)
                                downloaderRequest.context.getApplicationContext();

                providerInstance = new ISManifestDownloader(downloaderRequest, applicationInitializer);

            }else {
                    providerInstance = new ByteRangeDownloader(downloaderRequest);
            }
        return providerInstance;
    }
}
