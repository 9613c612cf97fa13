package sdk.contentdirect.db.persistentmodels;

import com.cd.sdk.lib.interfaces.downloads.IDownloadable;

import java.util.List;

/**
 * The stored files of one DASH download: all of them, and those still to fetch, the latter both
 * as persistent items and as downloadables.
 */
public interface IPersistentDashOnDemandDownloadItemCollection {

    List<PersistentDashOnDemandDownloadItem> getAllListOfPersistentItemList();

    List<PersistentDashOnDemandDownloadItem> getAllListOfPersistentItemsToDownload();

    List<IDownloadable> getAllListOfIDownloadable();

    void addToList(PersistentDashOnDemandDownloadItem persistentDashOnDemandDownloadItem);
}
