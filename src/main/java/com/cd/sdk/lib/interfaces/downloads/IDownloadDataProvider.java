/*
 * Defines storage access for DownloadedInfo download records: listing active, inactive, grouped or
 * filtered downloads, and persisting, updating or deleting one. Every operation has a blocking
 * form that returns its result and an Async twin that returns nothing and reports through an
 * IDownloadOperationDelegate instead.
 */
package com.cd.sdk.lib.interfaces.downloads;

import com.cd.sdk.lib.models.download.DownloadDataProviderException;
import com.cd.sdk.lib.models.download.DownloadDataProviderResponse;
import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.List;

public interface IDownloadDataProvider {

    /**
     * Callback for the Async methods: success arrives wrapped in a DownloadDataProviderResponse,
     * and failure arrives as a DownloadDataProviderException passed in rather than thrown.
     */
    interface IDownloadOperationDelegate{
        void OnDownloadOperationComplete(DownloadDataProviderResponse providerResponse);
        void OnDownloadOperationError(DownloadDataProviderException downloadDataProviderException);
    }

    /**
     * Takes a completion flag and a boxed group id, and is the only list query whose name states
     * an ordering, by queue position.
     */
    List<DownloadedInfo> getActiveDownloadsOrderedByQueuePosition(boolean isComplete, Long groupId);
    void getActiveDownloadsOrderedByQueuePositionAsync(boolean isComplete, Long groupId, IDownloadOperationDelegate downloadDataProviderDelegate);

    List<DownloadedInfo> getInActiveDownloads(Long groupId);
    void getInActiveDownloadsAsync(Long groupId, IDownloadOperationDelegate downloadDataProviderDelegate);

    List<DownloadedInfo> getAllDownloads();
    void getAllDownloadsAsync(IDownloadOperationDelegate downloadDataProviderResponse);

    DownloadedInfo getDownloadByDbId(int downloadDbIdValue);
    void getDownloadByDbIdAsync(int downloadDbIdValue, IDownloadOperationDelegate downloadDataProviderDelegate);

    List<DownloadedInfo> getDownloads(Integer journeyId, String downloadJobId, String externalId, Integer cdMediaId, Integer status);
    void getDownloadsAsync(Integer journeyId, String downloadJobId, String externalId, Integer cdMediaId, Integer status, IDownloadOperationDelegate downloadDataProviderDelegate);

    /**
     * Takes the group id as a String, while the active and inactive queries take it as a Long.
     */
    List<DownloadedInfo> getDownloadsByGroupId(String groupId);
    void getDownloadsByGroupIdAsync(String groupId, IDownloadOperationDelegate downloadDataProviderDelegate);

    /**
     * Returns a DownloadedInfo, whereas update and delete return nothing.
     */
    DownloadedInfo persistDownload(DownloadedInfo downloadedInfo);
    void persistDownloadAsync(DownloadedInfo downloadedInfo, IDownloadOperationDelegate downloadDataProviderDelegate);

    void updateDownload(DownloadedInfo downloadedInfo);
    void updateDownloadAsync(DownloadedInfo downloadedInfo, IDownloadOperationDelegate downloadDataProviderDelegate);

    void deleteDownload(DownloadedInfo downloadedInfo);
    void deleteDownloadAsync(DownloadedInfo downloadedInfo, IDownloadOperationDelegate downloadDataProviderDelegate);

}
