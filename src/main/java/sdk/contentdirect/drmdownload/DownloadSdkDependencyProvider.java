/*
 * A lazily created singleton that forwards every dependency request to the application object,
 * cast to IDownloadSdkDependencyContainer on first use. Four of the getters return null when no
 * container can be obtained; the settings getter forwards directly.
 */
package sdk.contentdirect.drmdownload;

import android.content.Context;

import com.cd.sdk.lib.interfaces.downloads.IDownloadCompletionListener;
import com.cd.sdk.lib.interfaces.utilities.IRegexURLTransformer;
import com.cd.sdk.lib.models.download.DownloadAppSettings;

import sdk.contentdirect.drmdownload.downloadsources.IDownloaderFactory;
import sdk.contentdirect.drmdownload.interfaces.IDownloadInitializationFlowFactory;
import sdk.contentdirect.drmdownload.interfaces.IDownloadSdkDependencyContainer;

public class DownloadSdkDependencyProvider implements IDownloadSdkDependencyContainer {
    private Context appContext;
    private static DownloadSdkDependencyProvider instance;
    private IDownloadSdkDependencyContainer container;

    public DownloadSdkDependencyProvider(Context context) {
        // Keeps only the application context, so the singleton does not hold on to an activity or
        // service context.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored once the
     * instance exists.
     */
    public static DownloadSdkDependencyProvider getInstance(Context context) {
        if(instance == null) {
            instance = new DownloadSdkDependencyProvider(context);
        }

        return instance;
    }

    /**
     * The cast requires the Application class to implement IDownloadSdkDependencyContainer,
     * otherwise it throws ClassCastException. The result is cached, and the lookup is retried on
     * each call while it is still null.
     */
    private IDownloadSdkDependencyContainer getContainer()
    {
        if(container == null && appContext != null && appContext.getApplicationContext() != null)
        {
            container = (IDownloadSdkDependencyContainer) appContext.getApplicationContext();
        }

        return container;
    }

    @Override
    public IDownloadInitializationFlowFactory getDownloadInitializationFlowFactory() {
        return getContainer() != null ? getContainer().getDownloadInitializationFlowFactory() : null;
    }

    @Override
    public IDownloadCompletionListener getDownloadCompletionListener() {
        return getContainer() != null ? getContainer().getDownloadCompletionListener() : null;
    }

    @Override
    public IRegexURLTransformer getRegexURLTransformer() {
        return getContainer() != null ? getContainer().getRegexURLTransformer() : null;
    }

    @Override
    public IDownloaderFactory getDownloaderFactory() {
        return getContainer() != null ?
                getContainer().getDownloaderFactory() : null;
    }

    @Override
    public DownloadAppSettings getDownloadAppSettings() {
        // Unlike the other getters, this forwards straight to the container with no null fallback.
        return getContainer().getDownloadAppSettings();
    }
}
