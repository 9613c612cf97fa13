/*
 * Keeps an in-memory cache of download records keyed by product external id and turns user actions
 * (start, pause, resume, delete) into action requests sent to DownloaderService. retrieveDownloads
 * fills the cache from the download data provider asynchronously. updateDownload then keeps it
 * current from status broadcast messages, and a deleted or errored status drops the entry. Album
 * and show items are expanded into their track or episode records by parsing each record's
 * AdditionalInfo JSON through getContentManager. Status checks come as static helpers, for single
 * records and for lists. getInstance lazily creates one shared instance without synchronization.
 */
package com.evtetec.disneylife.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;

import com.cd.sdk.lib.interfaces.downloads.IDownloadDataProvider;
import com.cd.sdk.lib.models.download.DownloadDataProviderException;
import com.cd.sdk.lib.models.download.DownloadDataProviderResponse;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.evtetec.disneylife.framework.ApplicationSettings;
import com.evtetec.disneylife.interfaces.IDownloadActionHandler;
import com.evtetec.disneylife.services.DownloaderService;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.activities.MainActivityBase;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.BookItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;
import com.evtetec.horizonhttp.datamodel.items.ShowItemModel;
import com.evtetec.horizonhttp.datamodel.items.SongItemModel;
import com.evtetec.horizonhttp.datamodel.session.PaymentSessionTokenModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import sdk.contentdirect.common.message.DownloadStatusBroadcastMessage;
import sdk.contentdirect.common.utilities.StorageHelper;
import sdk.contentdirect.db.DownloadDataProvider;
import sdk.contentdirect.db.message.RetrieveDownloadedInfoByProductRequest;
import sdk.contentdirect.db.orm.PersistAccessResponse;
import sdk.contentdirect.drmdownload.states.ActiveDownloadState;
import sdk.contentdirect.drmdownload.states.BaseDownloadState;
import sdk.contentdirect.drmdownload.states.CompletedDownloadState;
import sdk.contentdirect.drmdownload.states.ErroredDownloadState;
import sdk.contentdirect.drmdownload.states.NotStartedDownloadState;
import sdk.contentdirect.drmdownload.states.PausedDownloadState;
import sdk.contentdirect.drmdownload.states.QueuedDownloadState;
import sdk.contentdirect.drmdownload.states.SuspendedDownloadState;
import sdk.contentdirect.productstore.ProductStoreClient;
import sdk.contentdirect.webservice.util.Enumerations;

/**
 * downloadsList and contentManagerList use the same external-id keys, but only
 * removeDownloadedInfo clears both; updateDownload and invokeOnDownloadDeleted remove from
 * downloadsList alone, so getContentManager can still find a contentManagerList entry afterwards.
 */
public class DownloadManager
{
    private static final String TAG = DownloadManager.class.getCanonicalName();
    /**
     * Read once, when the class is first initialised, so it keeps whatever
     * HorizonAppBase.getInstance() returned at that moment.
     */
    private static HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DownloadManager ourInstance = null;
    /**
     * Application context from getInstance; used for service requests, the data provider,
     * connectivity checks and storage paths.
     */
    private Context mContext;

    // TODO: evaluate if SDK DownloadedInfo can be extended to hold media dependent data
    // this map holds the full download dataset, keyed by product external id
    private LinkedHashMap<String, DownloadedInfo> downloadsList = new LinkedHashMap<>();

    // this map holds the ContentData of each download, keyed by product external id
    private LinkedHashMap<String, ContentData> contentManagerList = new LinkedHashMap<>();

    /**
     * Only invokeOnDownloadDeleted notifies these handlers. The list accepts the same handler
     * twice, and ArrayList.remove drops one occurrence per call.
     */
    private ArrayList<IDownloadActionHandler> downloadActionHandlers = new ArrayList<IDownloadActionHandler>();
    private DownloadDataProvider downloadDataProvider;
    /**
     * Read by hasEnoughDiskSpace for the IS_LIMITED flag and the DOWNLOAD_LIMIT byte cap.
     */
    private SharedPreferences sharedPreferences = horizonApp.getSharedPref();
    /**
     * A Handler built with no Looper argument binds to the looper of the thread that creates the
     * manager; fakeDownloadDeleted posts its messages here.
     */
    private Handler _handler = new Handler();
    private static final String DOWNLOAD_LIMIT="download_limit";
    private static final String IS_LIMITED="limit_downloads";
    /**
     * Set to true when retrieveDownloads starts and back to false in both the success and the
     * error callback.
     */
    private boolean downloadsRetrievalInProgress = false;
    /**
     * Filled by pauseAllDownloads and replayed by resumeAllDownloads; it stays empty until a pause
     * has happened.
     */
    ArrayList<DownloadedInfo> backupDownloadList = new ArrayList<>();

    private DownloadManager(Context context) {
        mContext = context;
        downloadDataProvider = DownloadDataProvider.getInstance(context);
    }

    /**
     * The first caller's thread creates the instance and, through the field initialiser, its
     * Handler; there is no locking, so the first call should not race with another thread.
     */
    public static DownloadManager getInstance()
    {
        if (ourInstance == null)
        {
            ourInstance = new DownloadManager(HorizonAppBase.getInstance().getApplicationContext());
        }

        return ourInstance;
    }

    public boolean getDownloadsRetrievalInProgress()
    {
        return downloadsRetrievalInProgress;
    }

    /**
     * Matches only the DownloadStarted status, while isDownloading also accepts Downloading; a
     * null record gives false.
     */
    static public boolean isStarted(DownloadedInfo di)
    {
        return ((di != null) && (di.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadStarted));
    }

    static public boolean isDownloading(DownloadedInfo di)
    {
        // Both Downloading and DownloadStarted count as in progress, so a freshly started download
        // also reports true here.
        return ((di != null) && ((di.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloading || di.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadStarted)));

    }

    static public boolean isQueued(DownloadedInfo di)
    {
        return ((di != null) && (di.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadQueued));

    }

    static public boolean isPaused(DownloadedInfo di)
    {
        return ((di != null) && (di.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadPaused));

    }

    static public boolean isSuspended(DownloadedInfo di)
    {
        return ((di != null) && (di.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadSuspended));
    }

    static public boolean isDownloaded(DownloadedInfo di)
    {
        return ((di != null) && (di.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadComplete));

    }

    /**
     * Any-match: true as soon as one record is started. An empty list gives false, and a null list
     * throws on iteration.
     */
    static public boolean isStarted(List<DownloadedInfo> dis)
    {
        for (DownloadedInfo di : dis)
        {
            if (isStarted(di))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Any-match over the list: [Queued, Downloading] gives true.
     */
    static public boolean isDownloading(List<DownloadedInfo> dis)
    {
        if (dis.isEmpty())
        {
            return false;
        }

        for (DownloadedInfo di : dis)
        {
            if (isDownloading(di))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * All-match: true only if every record is paused. For example [Paused, Queued] gives false,
     * and an empty list gives false rather than true.
     */
    static public boolean isPaused(List<DownloadedInfo> dis)
    {
        if (dis.isEmpty())
        {
            return false;
        }

        for (DownloadedInfo di : dis)
        {
            if (!isPaused(di))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * All-match like isPaused(List); empty gives false.
     */
    static public boolean isSuspended(List<DownloadedInfo> dis)
    {
        if (dis.isEmpty())
        {
            return false;
        }

        for (DownloadedInfo di : dis)
        {
            if (!isSuspended(di))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * All-match like isPaused(List); empty gives false.
     */
    static public boolean isQueued(List<DownloadedInfo> dis)
    {
        if (dis.isEmpty())
        {
            return false;
        }

        for (DownloadedInfo di : dis)
        {
            if (!isQueued(di))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * All-match: an album counts as downloaded only when every one of its records is complete;
     * empty gives false.
     */
    static public boolean isDownloaded(List<DownloadedInfo> dis)
    {
        if (dis.isEmpty())
        {
            return false;
        }

        for (DownloadedInfo di : dis)
        {
            if (!isDownloaded(di))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Will attempt to start download of this product.
     */
    public void tryStartDownload(BaseItemModel baseItemModel)
    {
        tryStartDownload(baseItemModel, null);
    }

    /*
        Handles queuing of a download request unless its status is PAUSED, in which case it simply resumes it.
    */
    public void tryStartDownload(BaseItemModel baseItemModel, String indexName)
    {
        // The item id is the key used in downloadsList, the same value as
        // DownloadedInfo.ProductExternalId.
        final String id = baseItemModel.getId();
        DownloadedInfo di = getDownloadedInfo(id);

        if ((di != null) && (di.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadPaused))
        {
            // RESUME sends the record reloaded from the provider by dbId rather than the cached
            // copy. If that lookup returns null, sendDownloadAction sends nothing.
            sendDownloadAction(Enums.DownloadAction.RESUME, getDownloadInfo(di.dbId));
        }
        else
        {
            // Every status other than paused, including complete or already queued, builds a new
            // queued record and sends DOWNLOAD.
            sendDownloadAction(Enums.DownloadAction.DOWNLOAD, setupDownloadedInfo(baseItemModel, indexName));
        }

        // Runs in both branches, so the item's image is cached whether the download was resumed or
        // newly requested.
        OfflineDataManager.cacheImageOnDownload(baseItemModel);
    }

    public void addDownloadActionHandler(IDownloadActionHandler handler)
    {
        downloadActionHandlers.add(handler);
    }

    public void removeDownloadActionHandler(IDownloadActionHandler handler)
    {
        downloadActionHandlers.remove(handler);
    }

    /**
     * Expects a non-empty song list, because get(0) throws on an empty one. The first song is
     * passed to MainActivityBase before the Wi-Fi check, so that call happens even when the
     * listener then gets onFailure.
     */
    public void downloadEntireAlbum(final AlbumItemModel ami, DownloadAlbumListener listener)
    {
        List<DownloadedInfo> infosList = new ArrayList<DownloadedInfo>();

        SongItemModel topSong = ami.getSongs().get(0);
        MainActivityBase.getInstance().onDownload(topSong);


        // True means the Wi-Fi-only setting blocks downloading right now; no action is sent and
        // the method stops.
        if (checkWifiDownloads())
        {
            listener.onFailure();
            return;
        }

        for(SongItemModel songModel : ami.getSongs())
        {
            DownloadedInfo di = getDownloadedInfo(songModel.getId());

            // A song with no record (null) passes all three checks and is added; paused, suspended
            // or errored songs are also re-sent as new queued records.
            if (!isQueued(di) && !isDownloaded(di) && !isDownloading(di))
            {
                infosList.add(setupDownloadedInfo(songModel));
            }
        }

        //download the minimum needed data to lookup the album, incase the user deletes the album, so it can still be found.
        OfflineDataManager.downloadAndCacheLookupContent(ami.getId(), true);
        // infosList can be empty when every song is already queued, downloading or done;
        // sendMultipleDownloadAction only skips a null list, so the request still goes out and
        // onSuccess still fires.
        sendMultipleDownloadAction(Enums.DownloadAction.DOWNLOAD, ami.getId(), infosList);
        listener.onSuccess();
    }

    /**
     * Download Album Listener. Reports success or failure when downloading an album.
     */
    public interface DownloadAlbumListener
    {
        void onSuccess();
        void onFailure();
    }

    /**
     * Returns true only when the Wi-Fi-only preference is on and the device is not on Wi-Fi;
     * callers treat true as "block the download".
     */
    protected boolean checkWifiDownloads()
    {
        return ConnectionManager.canStreamOnlyOnWifi() && !ConnectionManager.isOnWifi(mContext);
    }

    /**
     * Will dispatch a 'fake' download deleted (delete completed) message.
     */
    public void fakeDownloadDeleted(BaseItemModel itemModel)
    {
        // Unfiltered, so completed and in-progress records all get a deleted message.
        List<DownloadedInfo> downloads = aggregateDownloadInfos(itemModel, false);

        for(DownloadedInfo di : downloads)
        {
            final ContentData contentManager = getContentManager(di);
            // Captured as final so the posted Runnable can read the item after this loop has moved
            // on.
            final BaseItemModel childItem = contentManager.baseItemModel;

            // Posting defers each deleted event to the handler's looper, so listeners hear one
            // message per record after this method has returned, and no download action is sent to
            // the service.
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    DownloadStatusBroadcastMessage message = new DownloadStatusBroadcastMessage();
                    message.setProductExternalId(childItem.getId());
                    // The status travels as the enum ordinal, which the message turns back into a
                    // CDDLStatus.
                    message.setDownloadstatus(Enums.CDDLStatus.CDDLStatusDownloadDeleted.ordinal());
                    message.setAdditionalInfo(childItem.toJson());

                    DownloadEventManager.getInstance().OnDownloadDeleted(message);
                }
            });
        }
    }

    /**
     * Only downloadsList loses the entry; contentManagerList keeps its ContentData. Null handlers
     * in the list are skipped.
     */
    public void invokeOnDownloadDeleted(DownloadStatusBroadcastMessage message)
    {
        if (message == null)
        {
            return;
        }

        Log.d(TAG, "invokeOnDownloadDeleted " + message.getProductExternalId() );
        downloadsList.remove(message.getProductExternalId());

        for (IDownloadActionHandler handler : downloadActionHandlers)
        {
            if (handler != null)
            {
                handler.onDownloadDeleted(message.getProductExternalId());
            }
        }
    }

    /**
     * Refreshes the payment session token, then tries to start the download.
     */
    public void refreshSessionAndDownload(final BaseItemModel itemToDownload)
    {
        CsgManager.getInstance(mContext).getPaymentSessionToken(new CsgManager.PaymentSessionTokenListener()
        {
            @Override
            public void onSuccess(PaymentSessionTokenModel paymentSessionTokenModel)
            {
                // Runs only after the token request succeeds; the error callback starts nothing.
                tryStartDownload(itemToDownload);
            }

            @Override
            public void onError(HorizonHttpError pError)
            {

            }
        });
    }

    private DownloadedInfo setupDownloadedInfo(BaseItemModel baseItemModel)
    {
        return setupDownloadedInfo(baseItemModel, null);
    }

    /**
     * Builds a fresh queued record from the item model. The resulting ProductId of 0 is replaced
     * later, because sendDownloadAction copies dbId into ProductId before each request.
     */
    private DownloadedInfo setupDownloadedInfo(BaseItemModel baseItemModel, String indexName)
    {
        String dbId = "0";
        Integer downloadCapabilityId = HorizonApp.getDeviceCap().DownloadCapability;
        String externalId = baseItemModel.getId();
        DownloadedInfo dl = new  DownloadedInfo();
        dl.ClosedCaptionFilePath = null;
        dl.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadQueued;
        final ModuleContentType moduleContentType = baseItemModel.getModuleContentType();

        // Only books get ContentURL and an HLS format type here; other content types leave both at
        // the DownloadedInfo defaults.
        if (moduleContentType == ModuleContentType.Book)
        {
            // set the download url as the content url
            dl.ContentURL = ((BookItemModel) baseItemModel).getFileUrl();
            dl.ContentFormatType = Enums.MediaFormatType.HLS.getValue();
        }

        dl.ProductDeliveryCapabilityId = downloadCapabilityId;
        dl.IsContentProtected = false;
        dl.LicenseAcquired = false;
        dl.ProductIndexName = indexName;
        dl.ProductId = Integer.parseInt(dbId);
        // Integer.parseInt throws NumberFormatException if the viewing plan id is not a decimal
        // number, so that id must be set before any download is built.
        dl.EntitledPricingPlanId = Integer.parseInt(horizonApp.getCsgViewingPlanId());
        dl.ProductExternalId = externalId;
        dl.ProductName = baseItemModel.getName() == null ? "" : baseItemModel.getName();
        dl.IsUltraviolet = false;
        // HD is true only when the device capability equals one of the two HD video download
        // capabilities; every other capability gives false.
        dl.IsHDQuality = (downloadCapabilityId == Enumerations.DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_DOWNLOAD.getValue()) || (downloadCapabilityId == Enumerations.DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_DOWNLOAD.getValue());
        // These series and episode fields are cleared here, and populateDownloadInfo below may
        // then fill the episode number and series name for episodes and songs.
        dl.ProductSeasonNumber = null;
        dl.ProductEpisodeNumber = null;
        dl.ProductSeasonId = null;
        dl.ProductReferenceDate = null;
        dl.ProductSeriesName = null;
        dl.ProductSeriesId = null;
        dl.ProductStructureTypeCode = Enums.ProductStructureType.A_LA_CARTE.getValue();
        dl.ProductThumbnailUrl = baseItemModel.getThumbnail();
        dl.ProductGuidanceRating = "N/A";
        dl.manifestDownloadMaxBitRate = ApplicationSettings.getInstance().getManifestDownloadMaxBitrate();
        dl.ContentType = baseItemModel.getModuleContentType().toInt();
        populateDownloadInfo(dl, baseItemModel);
        dl.AdditionalInfo = baseItemModel.toJson();
        // The target folder comes from the current SD-card path and the external-storage setting,
        // both read at build time.
        dl.LocalVideoFilePath = StorageHelper.getLocalVideoDownloadFolder(mContext, ApplicationSettings.getInstance().sdCardPath, ApplicationSettings.getInstance().canDownloadToExternalStorage);
        return dl;
    }

    /**
     * Sends Download Action Request to the service.
     */
    public void sendDownloadAction(Enums.DownloadAction actionType, DownloadedInfo dl)
    {
        if (dl == null)
        {
            return;
        }

        ApplicationSettings settings = ApplicationSettings.getInstance();
        // The service gets the database id in ProductId; the current settings are read on every
        // call, so later changes apply to later requests.
        dl.ProductId = dl.dbId;

        DownloaderService.sendDownloadActionRequest(mContext, actionType, dl,
                settings.getManifestDownloadMaxBitrate(),
                horizonApp.getCanDownloadOverData(),
                settings.sdCardPath, settings.canDownloadToExternalStorage);
    }

    /**
     * Sends downloadList Download Action Request to the service.
     */
    public void sendMultipleDownloadAction(Enums.DownloadAction actionType, String albumExternalId, List<DownloadedInfo> downloadInfoList)
    {
        if (downloadInfoList == null)
        {
            return;
        }

        ApplicationSettings settings = ApplicationSettings.getInstance();

        DownloaderService.sendMultipleDownloadActionRequest(mContext, actionType,
                albumExternalId, downloadInfoList,
                settings.getManifestDownloadMaxBitrate(),
                horizonApp.getCanDownloadOverData(),
                settings.sdCardPath, settings.canDownloadToExternalStorage);
    }

    /**
     * Free bytes on the internal data partition, computed as available blocks times block size;
     * for example 1,000,000 blocks of 4096 bytes gives 4,096,000,000 bytes.
     */
    public long getAvailableMemory()
    {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();

        return bytesAvailable;
    }

    public boolean isDownloadComplete(ContentData contentData)
    {
        if (contentData == null)
        {
            return false;
        }

        return isDownloadComplete(contentData.getId());
    }

    public boolean isDownloadComplete(String itemId)
    {
        // The containsKey check keeps get from being dereferenced for an unknown id, which then
        // simply gives false.
        return downloadsList.containsKey(itemId) && downloadsList.get(itemId).DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadComplete;
    }

    /**
     * exceptionItem must not be null. Queued downloads other than exceptionItem get DELETE, and
     * every Downloading or Started one, exceptionItem included, gets PAUSE. Only requests are
     * sent; cached statuses stay as they are until status messages arrive through updateDownload.
     */
    public void pauseAllDownloads(BaseItemModel exceptionItem)
    {
        // The new list holds the same DownloadedInfo objects as downloadsList, so changes that
        // updateDownload later makes to those objects in place also show up in this snapshot.
        backupDownloadList = new ArrayList<> (downloadsList.values());

        for(String key : downloadsList.keySet())
        {
            DownloadedInfo di = downloadsList.get(key);

            // TextUtils.equals treats two nulls as equal and one null as unequal, so a null id on
            // either side does not throw.
            if (di.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadQueued)
            {
                if (!TextUtils.equals(exceptionItem.getId(), di.ProductExternalId))
                {
                    sendDownloadAction(Enums.DownloadAction.DELETE, di);
                }
            }
        }

        for(String key : downloadsList.keySet())
        {
            DownloadedInfo di = downloadsList.get(key);

            // This second pass reads the same unchanged cached statuses, because the DELETE
            // requests above do not alter downloadsList.
            if (di.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloading || di.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadStarted)
            {
                sendDownloadAction(Enums.DownloadAction.PAUSE, di);
            }
        }
    }

    public void resumeAllDownloads()
    {
        // Statuses come from the pause-time snapshot. Paused entries are resumed from a record
        // reloaded by dbId. Any other snapshot entry that was not complete or downloading is sent
        // DOWNLOAD.
        for(DownloadedInfo di : backupDownloadList)
        {
            if (di.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadPaused)
            {
                sendDownloadAction(Enums.DownloadAction.RESUME, getDownloadInfo(di.dbId));
            }
            else if (di.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloadComplete && di.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloading)
            {
                // Queued entries deleted at pause time get DOWNLOAD here with their old record,
                // and so do suspended, errored and started ones.
                sendDownloadAction(Enums.DownloadAction.DOWNLOAD, di);
            }
        }
    }

    /**
     * Gets the DownloadedInfo object associated from the db id.
     */
    public DownloadedInfo getDownloadInfo(int id)
    {
        // Reads from the download data provider, not from downloadsList, so it reflects what is
        // stored even when the cache is stale.
        return downloadDataProvider.getDownloadByDbId(id);
    }

    public boolean containsExternalId(String key)
    {
        return downloadsList.containsKey(key);
    }

    public void updateDownload(DownloadStatusBroadcastMessage msg)
    {
        updateDownload(msg, false);
    }

    /**
     * receiver decides whether a low-disk-space check follows the update; the one-argument
     * overload passes false.
     */
    public void updateDownload(DownloadStatusBroadcastMessage msg, boolean receiver)
    {
        if (msg == null)
        {
            return;
        }

        Enums.CDDLStatus status = msg.getCDDLStatus();

        // Deleted and errored statuses only drop the cached record; contentManagerList is left
        // unchanged and nothing is re-added.
        if ((status == Enums.CDDLStatus.CDDLStatusDownloadDeleted) || (status == Enums.CDDLStatus.CDDLStatusDownloadErrored))
        {
            if (containsExternalId(msg.getProductExternalId()))
            {
                downloadsList.remove(msg.getProductExternalId());
                Log.d(TAG, "downloadsList.remove " + msg.getProductExternalId() );
            }

            return;
        }

        // A known id is updated in place, so holders of the same object, such as
        // backupDownloadList, see the change; an unknown id gets a new record.
        DownloadedInfo di = downloadsList.containsKey(msg.getProductExternalId()) ? downloadsList.get(msg.getProductExternalId()) : new DownloadedInfo();

        if (di != null)
        {
            // The message's AdditionalInfo JSON is parsed into the content model that supplies
            // type, name and the item used below.
            ContentData contentManager = new ContentData(msg.getAdditionalInfo());

            di.ContentType = contentManager.getModuleContentType().toInt();
            di.ProductName = contentManager.getName();

            // The message fields go in first; populateDownloadInfo then overwrites AdditionalInfo
            // with the parsed item's toJson and fills the episode or track number and series name.
            this.populateDownloadInfoMsg(di, msg);
            this.populateDownloadInfo(di, contentManager.baseItemModel);

            // The key is the ProductExternalId just copied from the message, so a new record lands
            // under the message's id.
            downloadsList.put(di.ProductExternalId, di);

            // the disk space warning is only shown when the caller asks for it
            if (receiver && !hasEnoughDiskSpace(msg) && MainActivity.getInstance() != null)
            {
                // Only reached when hasEnoughDiskSpace finds queued and active sizes larger than
                // the allowed space and a MainActivity instance exists.
                MainActivity.getInstance().showNotEnoughSpaceError(msg, di, contentManager.baseItemModel);
            }
        }
    }

    /**
     * Writes the message's id, status, sizes, paths, playback values and AdditionalInfo straight
     * into nextItem; oldItem is the same object, not a copy. ProductId takes the downloaded
     * product id from the message.
     */
    public void populateDownloadInfoMsg(DownloadedInfo nextItem, DownloadStatusBroadcastMessage message)
    {
        DownloadedInfo oldItem = nextItem;

        oldItem.dbId = message.getDownloadedInfoId();
        oldItem.DownloadStatus = message.getCDDLStatus();
        oldItem.FileSizeDownloadedBytes = message.getFileSizeDownloadedBytes();
        oldItem.FileSizeTotalBytes = message.getFileSizeTotalBytes();
        oldItem.LocalVideoFilePath = message.getLocalVideoFilePath();
        oldItem.PlaybackSecondsAvailable = message.getPlaybackSecondsAvailable();
        oldItem.PlaybackDuration = message.getPlaybackDuration();
        oldItem.ProductExternalId = message.getProductExternalId();
        oldItem.FileSizeTotalBytes = message.getFileSizeTotalBytes();
        oldItem.ProductId = message.getDownloadedProductId();
        oldItem.AdditionalInfo = message.getAdditionalInfo();
    }

    /**
     * Only episodes and songs get extra fields. A song's track number goes into
     * ProductEpisodeNumber and its album name into ProductSeriesName. Other content types fall
     * through and only get AdditionalInfo rewritten.
     */
    private void populateDownloadInfo(DownloadedInfo di, BaseItemModel baseItemModel)
    {
        switch(baseItemModel.getModuleContentType())
        {
            case Episode:

                EpisodeItemModel episodeItemModel = (EpisodeItemModel)baseItemModel;
                di.ProductEpisodeNumber = episodeItemModel.getEpisodeNumber();

                // since downloaded info model does not have the show - grab it from the offline content
                String showCache = OfflineDataManager.getOfflineContent(episodeItemModel.getShowId());

                // When the show is not in the offline cache, ProductSeriesName keeps whatever
                // value it already had.
                if (showCache != null)
                {
                    ContentData showData = new ContentData(showCache);

                    if (showData.getShow() != null)
                    {
                        di.ProductSeriesName = showData.getShow().getName();
                    }
                }

                break;
            case Song:

                SongItemModel songItemModel = (SongItemModel)baseItemModel;
                di.ProductEpisodeNumber = songItemModel.getTrackNumber();

                // since downloaded info model does not have the album - grab it from the offline content
                String albumCache = OfflineDataManager.getOfflineContent(songItemModel.getAlbumId());

                if (albumCache != null)
                {
                    ContentData albumData = new ContentData(albumCache);

                    if (albumData.getAlbum() != null)
                    {
                        di.ProductSeriesName = albumData.getAlbum().getName();
                    }
                }

                break;
        }

        di.AdditionalInfo = baseItemModel.toJson();
    }

    /**
     * Gives null when the message's product is not cached.
     */
    public DownloadedInfo getDownloadedInfo(DownloadStatusBroadcastMessage msg)
    {
        return downloadsList.get(msg.getProductExternalId());
    }

    /**
     * Sums getFileSize over every queued, started or downloading record, the current one included,
     * and compares the total with free space. Returns true without checking when the message's
     * product is not cached, and records with non-positive sizes add nothing. Example: 700 MB plus
     * 300 MB pending against 900 MB free gives false.
     */
    public boolean hasEnoughDiskSpace(DownloadStatusBroadcastMessage msg)
    {
        long availableMemory = getAvailableMemory();

        if(sharedPreferences.getBoolean(IS_LIMITED, false))
        {
            long usedMemory=Utils.getTotalInternalMemorySize()+Utils.getTotalExternalMemorySize()-(Utils.getAvailableExternalMemorySize()+Utils.getAvailableInternalMemorySize());
            // With the limit on, space is the smaller of free bytes and the cap minus used bytes
            // (total minus available over internal and external). Example: 5 GB free, 8 GB cap and
            // 6 GB used give 2 GB. A missing cap defaults to Long.MAX_VALUE; a cap below used
            // makes this negative, so the check fails.
            availableMemory=Math.min(availableMemory,sharedPreferences.getLong(DOWNLOAD_LIMIT,Long.MAX_VALUE)-usedMemory);
        }

        long fileSize = 0;

        DownloadedInfo di = downloadsList.get(msg.getProductExternalId());

        if (di == null)
        {
            return true;
        }

        for(DownloadedInfo download : downloadsList.values())
        {
            if (download.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadQueued || download.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloading || download.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadStarted)
            {
                ContentData contentData = new ContentData(download.AdditionalInfo);

                if (contentData.baseItemModel.getFileSize() > 0)
                {
                    fileSize += contentData.baseItemModel.getFileSize();
                }
            }
        }

        // The log recomputes raw free space, so with the limit on it can show more than the value
        // actually compared.
        Log.d(TAG, "hasEnoughDiskSpace fileSize: " + fileSize + " available: " + getAvailableMemory());

        if (fileSize <= availableMemory)
        {
            return true;
        }

        return false;
    }

    /**
     * Pausing everything first deletes other queued downloads and snapshots the list; this item's
     * records are then resumed from the still-unchanged cached statuses.
     */
    public void resumeDownload(BaseItemModel itemModel)
    {
        // Queued are cancelled and not resumed
        pauseAllDownloads(itemModel);

        List<DownloadedInfo> infos = aggregateDownloadInfos(itemModel, false);

        for(DownloadedInfo aInfo : infos)
        {
            resumeDownload(aInfo);
        }
    }

    /*
    Resumes each of the given downloads.
    */
    public void resumeDownload(List<DownloadedInfo> downloads)
    {
        for(DownloadedInfo download : downloads)
        {
            resumeDownload(download);
        }
    }

    /**
     * Paused records get RESUME with the stored copy reloaded by dbId. Complete and Downloading
     * records are left alone. Any other status, such as Queued, Started, Suspended or Errored,
     * gets DOWNLOAD with the cached record.
     */
    private void resumeDownload(DownloadedInfo aInfo)
    {
        if (isPaused(aInfo))
        {
            sendDownloadAction(Enums.DownloadAction.RESUME, getDownloadInfo(aInfo.dbId));
        }
        else if (aInfo.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloadComplete && aInfo.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloading)
        {
            sendDownloadAction(Enums.DownloadAction.DOWNLOAD, aInfo);
        }
    }

    /**
     * Uses the private overload, so only Downloading or Started records of the item get PAUSE.
     */
    public void pauseDownload(BaseItemModel itemModel)
    {
        List<DownloadedInfo> downloads = aggregateDownloadInfos(itemModel, false);
        for(DownloadedInfo download : downloads)
        {
            pauseDownload(download);
        }
    }

    /**
     * Unlike the list and item overloads, this sends PAUSE for any cached status, not just active
     * ones; an unknown id sends nothing.
     */
    public void pauseDownload(String externalId)
    {
        DownloadedInfo di = getDownloadedInfo(externalId);

        if (di != null)
        {
            sendDownloadAction(Enums.DownloadAction.PAUSE, di);
        }
    }

    private void pauseDownload(DownloadedInfo download)
    {
        if (isDownloading(download))
        {
            sendDownloadAction(Enums.DownloadAction.PAUSE, download);
        }
    }

    public void pauseDownload(List<DownloadedInfo> downloads)
    {
        for(DownloadedInfo download : downloads)
        {
            pauseDownload(download);
        }
    }

    /**
     * Runs the unfiltered aggregation and keeps only completed records.
     */
    public List<DownloadedInfo> aggregateIsDownloadedDownloadInfos(BaseItemModel baseItemModel)
    {
        List<DownloadedInfo> completedList = new ArrayList<DownloadedInfo>();
        List<DownloadedInfo> infos = DownloadManager.getInstance().aggregateDownloadInfos(baseItemModel, false);

        for(DownloadedInfo di : infos)
        {
            if (DownloadManager.isDownloaded(di))
            {
                completedList.add(di);
            }
        }

        return completedList;
    }

    /**
     * Album items resolve to cached tracks by album id, show items to cached episodes by show id,
     * and anything else to its single cached record. reasonableStates is applied differently:
     * albums drop complete, started and downloading records, shows drop only complete ones. A
     * content type whose object is not the matching model class gives an empty list.
     */
    public List<DownloadedInfo> aggregateDownloadInfos(BaseItemModel baseItemModel, boolean reasonableStates)
    {
        List<DownloadedInfo> downloads = new ArrayList<DownloadedInfo>();

        final ModuleContentType moduleContentType = baseItemModel.getModuleContentType();

        if (moduleContentType == ModuleContentType.Album)
        {
            if (!(baseItemModel instanceof AlbumItemModel))
            {
                return downloads;
            }

            AlbumItemModel albumItemModel = (AlbumItemModel)baseItemModel;
            downloads = getTracksForAlbum(albumItemModel.getAlbumId(), reasonableStates);
        }
        else if (moduleContentType == ModuleContentType.Show)
        {
            if (!(baseItemModel instanceof ShowItemModel))
            {
                return downloads;
            }

            ShowItemModel showItemModel = (ShowItemModel)baseItemModel;
            downloads = getEpisodesForShow(showItemModel.getShowId(), reasonableStates);
        }
        else
        {
            DownloadedInfo di = getDownloadedInfo(baseItemModel.getId());

            if (di == null)
            {
                return downloads;
            }

            // Wrapping Arrays.asList in an ArrayList gives callers a list they can add to.
            downloads = new ArrayList<DownloadedInfo>(Arrays.asList(di));
        }

        return downloads;
    }

    public void deleteDownload(BaseItemModel itemModel, boolean excludeInProgress)
    {
        deleteDownloads(itemModel, excludeInProgress);
    }

    /*
    Sends a delete action for every download that belongs to the item.
    The flag is passed on to aggregateDownloadInfos to filter the downloads.
    */
    public void deleteDownloads(BaseItemModel itemModel, boolean excludeInProgressDownloads)
    {
        // excludeInProgressDownloads is passed as reasonableStates, so whether in-progress tracks
        // or episodes are skipped depends on the item type.
        List<DownloadedInfo> downloads = aggregateDownloadInfos(itemModel, excludeInProgressDownloads);

        for(DownloadedInfo download : downloads)
        {
            sendDownloadAction(Enums.DownloadAction.DELETE, download);

            //TODO: MOVE THIS INTO THE DELETE ACTION
            if (itemModel.getModuleContentType() == ModuleContentType.Book)
            {
                HorizonDataManager dmgr = new HorizonDataManager(horizonApp);
                dmgr.deleteDataInStore(dmgr, download.ProductExternalId);
            }

            // The cached image is removed only when content data can be found for the record.
            ContentData contentData = getContentManager(download);

            if (contentData != null && contentData.baseItemModel != null)
            {
                OfflineDataManager.tryDeleteCachedImage(contentData.baseItemModel);
            }
        }

        //put to the analytics.
        horizonApp.getAnalyticsManager().trackDownloadDeleted(itemModel);
    }

    /**
     * Gives null for an unknown id.
     */
    public DownloadedInfo getDownloadedInfo(String externalId)
    {
        DownloadedInfo di = null;

        if (downloadsList.containsKey(externalId))
        {
            di = downloadsList.get(externalId);
        }

        return di;
    }

    public ContentData getContentManager(DownloadedInfo di)
    {
        return getContentManager(di.ProductExternalId);
    }

    /**
     * Looks in three places in order: the stored ContentData, then a new parse of the cached
     * record's AdditionalInfo (not stored back), then the offline content cache. Returns null when
     * none has the id.
     */
    public ContentData getContentManager(String itemId)
    {
        if (contentManagerList.containsKey(itemId))
        {
            return contentManagerList.get(itemId);
        }
        else if (downloadsList.containsKey(itemId))
        {
            DownloadedInfo di = downloadsList.get(itemId);
            return new ContentData(di.AdditionalInfo);
        }
        else
        {
            String cached = OfflineDataManager.getOfflineContent(itemId);

            if (cached != null)
            {
                return new ContentData(cached);
            }
        }


        return null;
    }

    /**
     * Overwrites any existing entry for the id in both maps.
     */
    public void putDownloadedInfo(DownloadedInfo info, ContentData contentManager)
    {
        downloadsList.put(info.ProductExternalId, info);
        contentManagerList.put(info.ProductExternalId, contentManager);
    }

    public Collection<DownloadedInfo> getDownloadedInfoValues()
    {
        return downloadsList.values();
    }

    /**
     * An empty album id returns an empty list at once. Otherwise every cached record is parsed for
     * its song, and only records whose album id matches are considered.
     */
    public List<DownloadedInfo> getTracksForAlbum(String albumId, boolean reasonableStates)
    {
        List<DownloadedInfo> tracks = new ArrayList<DownloadedInfo>();

        if (StringUtils.isEmpty(albumId))
        {
            return tracks;
        }

        for(DownloadedInfo download : downloadsList.values())
        {
            ContentData contentManager = this.getContentManager(download);
            SongItemModel si = contentManager.getSong();

            if ((si != null) && (si.getAlbumId() != null) && si.getAlbumId().equals(albumId))
            {
                // with reasonableStates, completed and active downloads are skipped
                if (!reasonableStates || ((download.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloadComplete) && (download.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloadStarted) && (download.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloading)))
                {
                    tracks.add(download);
                }
            }
        }

        return tracks;
    }

    /**
     * Matches episodes by show id; reasonable drops only completed records, so started or
     * downloading episodes are still returned.
     */
    public List<DownloadedInfo> getEpisodesForShow(String showId, boolean reasonable)
    {
        List<DownloadedInfo> episodes = new ArrayList<DownloadedInfo>();

        for(DownloadedInfo download : downloadsList.values())
        {
            ContentData contentManager = this.getContentManager(download);
            EpisodeItemModel ei = contentManager.getEpisode();

            if ((ei != null) && (ei.getShowId().equals(showId)))
            {
                if (!reasonable || (download.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloadComplete))
                {
                    episodes.add(download);
                }
            }
        }

        return episodes;
    }

    /**
     * Derives the ContentData from the record's own AdditionalInfo JSON, so that field must be set
     * before this call.
     */
    public void putDownloadedInfo(DownloadedInfo di)
    {
        putDownloadedInfo(di, new ContentData(di.AdditionalInfo));
    }

    public void removeDownloadedInfo(String productExternalId)
    {
        downloadsList.remove(productExternalId);
        contentManagerList.remove(productExternalId);
    }

    /**
     * Started and Downloading both map to the active state. Any status without a case, such as
     * Deleted, keeps the not-started default.
     */
    public static BaseDownloadState getDownloadState(Enums.CDDLStatus status)
    {
        BaseDownloadState state = NotStartedDownloadState.getInstance();

        switch (status)
        {
            case CDDLStatusDownloadComplete:
                state = CompletedDownloadState.getInstance();
                break;
            case CDDLStatusDownloadErrored:
                state = ErroredDownloadState.getInstance();
                break;
            case CDDLStatusDownloadPaused:
                state = PausedDownloadState.getInstance();
                break;
            case CDDLStatusDownloadQueued:
                state = QueuedDownloadState.getInstance();
                break;
            case CDDLStatusDownloadStarted:
                state = ActiveDownloadState.getInstance();
                break;
            case CDDLStatusDownloadSuspended:
                state = SuspendedDownloadState.getInstance();
                break;
            case CDDLStatusDownloading:
                state = ActiveDownloadState.getInstance();
                break;
            default:
                break;
        }

        return state;
    }

    public boolean checkIfDownloadExists(String productExternalId)
    {
        return downloadsList.containsKey(productExternalId);
    }

    /**
     * Loading is asynchronous: this returns before the cache is filled, and callers can watch
     * getDownloadsRetrievalInProgress or the retrieved event. Existing cache entries are not
     * cleared; loaded records replace those with the same id.
     */
    public void retrieveDownloads()
    {
        try
        {
            downloadsRetrievalInProgress = true;

            // Retrieve downloaded items from the store asynchronously
            downloadDataProvider.getAllDownloadsAsync(new IDownloadDataProvider.IDownloadOperationDelegate()
            {
                @Override
                public void OnDownloadOperationComplete(DownloadDataProviderResponse download)
                {
                    // Set the response items to the local instance of data
                    for (int index = 0; index < download.itemList.size() ; index++)
                    {
                        DownloadedInfo downloadJustDownloaded = (DownloadedInfo) download.itemList.get(index);

                        // getInstance returns this same shared manager, so each loaded record also
                        // gets its ContentData parsed and stored.
                        DownloadManager.getInstance().putDownloadedInfo(downloadJustDownloaded);
                    }

                    // The flag is cleared before the event fires, so listeners see retrieval as
                    // finished; the error path does the same.
                    downloadsRetrievalInProgress = false;

                    // Invoke the list of downloads available event here.
                    DownloadEventManager.triggerDownloadsRetrievedEvent();
                }

                @Override
                public void OnDownloadOperationError(DownloadDataProviderException e)
                {
                    downloadsRetrievalInProgress = false;

                    // Invoke the list of downloads available event here.
                    DownloadEventManager.triggerDownloadsRetrievedEvent();
                }
            });
        }
        catch (Exception ex)
        {
            Log.e("Download Manager", "displayDownloads: Exception: ", ex);
        }
    }

    /**
     * Queries the product store directly on the calling thread and returns the first matching
     * record, or null when there is none or the query throws. The in-memory cache is neither read
     * nor updated.
     */
    public DownloadedInfo retrieveDownloadInfoForProduct(String productId)
    {
        DownloadedInfo result = null;

        RetrieveDownloadedInfoByProductRequest request = new RetrieveDownloadedInfoByProductRequest(mContext);
        request.ProductExternalId = productId;
        ProductStoreClient productStoreClient = new ProductStoreClient(mContext);

        try
        {
            // Get download request for the given product id
            PersistAccessResponse downloadRecord = productStoreClient.RetrieveDownloads(request);

            if (downloadRecord.itemList != null && !downloadRecord.itemList.isEmpty())
            {
                Log.d(TAG, "Found the downloaded info record for product: " + productId);

                result = (DownloadedInfo) downloadRecord.itemList.get(0);
            }
            else
            {
                Log.d(TAG, "No downloaded info record found for product: " + productId);
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG,"Problem finding the download due to: " + ex.toString());
        }

        return result;
    }
}
