package cd.sdk.interfaces;

import com.cd.sdk.lib.interfaces.downloads.IDownloadCompletionListener;

/**
 * The SDK's parts that the application hands in.
 */
public interface IDependencyContainer {
    IDownloadCompletionListener getDownloadCompletionListener();
}
