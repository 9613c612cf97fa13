/*
 * Collects persistent dash on-demand download items and sorts them by download state. Every item
 * added goes into the full list, and only the unfinished ones also go into two to-download lists:
 * one typed as persistent items and one as IDownloadable. addToList is the only method that fills
 * the lists. The getters hand back the same list objects, so changes a caller makes to them show
 * up in this collection.
 */
package sdk.contentdirect.db.persistentmodels;

import com.cd.sdk.lib.interfaces.downloads.IDownloadable;

import java.util.ArrayList;
import java.util.List;

public class CollectionPersistentDashOnDemandDownloadItem implements IPersistentDashOnDemandDownloadItemCollection
{
    private List<PersistentDashOnDemandDownloadItem> allPersistentItems;
    private List<PersistentDashOnDemandDownloadItem> persistentItemsToDownload;
    private List<IDownloadable> downloadables;

    public CollectionPersistentDashOnDemandDownloadItem() {
        this.allPersistentItems = new ArrayList<>();
        this.persistentItemsToDownload = new ArrayList<>();
        this.downloadables = new ArrayList<>();
    }

    @Override
    public List<PersistentDashOnDemandDownloadItem> getAllListOfPersistentItemList() { return this.allPersistentItems; }
    @Override
    public List<PersistentDashOnDemandDownloadItem> getAllListOfPersistentItemsToDownload() { return this.persistentItemsToDownload; }
    @Override
    public List<IDownloadable> getAllListOfIDownloadable() { return this.downloadables; }

    @Override
    public void addToList(PersistentDashOnDemandDownloadItem persistentDashOnDemandDownloadItem)
    {
        this.allPersistentItems.add(persistentDashOnDemandDownloadItem);

        //if downloaded bytes is 0 or downloaded bytes != size in bytes then we can think of that item as not downloaded
        if(persistentDashOnDemandDownloadItem.getDownloadedBytes() == 0 || persistentDashOnDemandDownloadItem.getDownloadedBytes() != persistentDashOnDemandDownloadItem.getSizeInBytes())
        {
            this.persistentItemsToDownload.add(persistentDashOnDemandDownloadItem);
            // The same object is added again, typed as IDownloadable, so both to-download lists
            // always hold the same items in the same order.
            this.downloadables.add(persistentDashOnDemandDownloadItem);
        }
    }
}
