package sdk.contentdirect.common.delegates;

import com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager;

/**
 * Base of the listeners that follow the download queue; a subclass answers each queue event.
 */
public abstract class ProductDownloadDelegate implements IMultiDownloadManager.IListener {
}
