/*
 * Declares the five collaborators the download flow gets from one container: an
 * initialization-flow factory, a downloader factory, app settings, a regex URL transformer and a
 * completion listener.
 */
package sdk.contentdirect.drmdownload.interfaces;

import com.cd.sdk.lib.interfaces.downloads.IDownloadCompletionListener;
import com.cd.sdk.lib.interfaces.utilities.IRegexURLTransformer;
import com.cd.sdk.lib.models.download.DownloadAppSettings;

import sdk.contentdirect.drmdownload.downloadsources.IDownloaderFactory;

/**
 * Defines an interface that exposes the download flow's major dependencies
 */
public interface IDownloadSdkDependencyContainer {
    IDownloadInitializationFlowFactory getDownloadInitializationFlowFactory();

    /**
     * Source of the downloaders whose listener callbacks drive the download flow.
     */
    IDownloaderFactory getDownloaderFactory();

    DownloadAppSettings getDownloadAppSettings();

    IRegexURLTransformer getRegexURLTransformer();

    IDownloadCompletionListener getDownloadCompletionListener();
}
