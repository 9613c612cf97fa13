/*
 * Manages one offline DASH download per content URL. It acquires or reuses an offline DRM license,
 * downloads and parses the manifest, stores the items to download, drives a download coordinator,
 * and deletes the download's data. Agents come from getAgent, which caches them weakly by
 * lower-cased URL, so callers asking for the same URL share one agent's state while anything still
 * references it. startDownload does its work on a pool thread: it makes sure a persisted record
 * and a local folder exist, loads items from the database or parses them from the manifest, then
 * hands them to a coordinator. The coordinator's callbacks pass through DownloadProgressListener
 * to the caller's Listener.
 */
package com.sollaza.sdk.lib.an.exoplayer.download;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.util.Pair;

import com.sollaza.sdk.lib.an.exoplayer.RendererUtility;
import com.sollaza.sdk.lib.an.exoplayer.factory.DashDownloadFileSizeUpdaterFactory;
import com.sollaza.sdk.lib.an.exoplayer.factory.DownloadableItemListCoordinatorFactory;
import com.sollaza.sdk.lib.an.exoplayer.interfaces.IDashFileSizeUpdater;
import com.sollaza.sdk.lib.an.exoplayer.manifest.AscendonDashManifest;
import com.sollaza.sdk.lib.an.exoplayer.parser.DashParserFactory;
import com.cd.sdk.lib.interfaces.downloads.IDownloadable;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import sdk.contentdirect.common.LogExecutionTime;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.Strings;
import sdk.contentdirect.common.file.FileUtility;
import sdk.contentdirect.common.file.SingleConnectionFileDownloader;
import sdk.contentdirect.common.threading.CancellableAsyncOperation;
import sdk.contentdirect.common.threading.ThreadPoolScheduler;
import sdk.contentdirect.common.throttle.MethodCallThrottle;
import sdk.contentdirect.common.utilities.BaseDownloadableListCoordinator;
import sdk.contentdirect.common.utilities.ListUtil;
import sdk.contentdirect.db.helper.PurgeDownloadExecutor;
import sdk.contentdirect.db.persistentmodels.IPersistentDashOnDemandDownloadItemCollection;
import sdk.contentdirect.db.persistentmodels.PersistentDashDownload;
import sdk.contentdirect.db.persistentmodels.PersistentDashOnDemandDownloadItem;
import sdk.contentdirect.db.tables.DashOnDemandDownloadItemTable;

/**
 * Agent for dash downloads, cached per content url. Handles license retrieval, downloading
 * and deletion of a dash download.
 */
public class DashOnDemandDownloadAgent extends CancellableAsyncOperation {

    /**
     * Minimum interval in milliseconds between progress updates forwarded to the caller;
     * DownloadProgressListener passes it to its MethodCallThrottle.
     */
    public static final int DOWNLOAD_UPDATE_THROTTLE_THRESHOLD_MS = 1000;
    /**
     * Maps a lower-cased content URL to a weak reference, so an agent can be garbage collected
     * once no caller holds it; getAgent then builds a fresh one. All access goes through the
     * synchronized getAgent.
     */
    private static final HashMap<String, WeakReference<DashOnDemandDownloadAgent>> agentCache;

    static {
        agentCache = new HashMap<>();
    }

    /**
     * Header name under which the request's auth token is sent with every license key request.
     */
    private final String licenseRequestTokenKey = "LicenseRequestToken";
    /**
     * Persisted record for this URL. It may be the NullPersistentDashDownload sentinel until
     * retrieveOrCreateDownload creates a real row, and it is re-read from storage after a delete.
     */
    private PersistentDashDownload dashDownload;
    private String contentUrl;
    /**
     * Coordinator from the latest kickOffDownloads, kept so blockingCancel can stop it; null until
     * downloads have been kicked off.
     */
    private BaseDownloadableListCoordinator coordinator;
    private Context context;
    /**
     * Set in kickOffDownloads and used by every DownloadProgressListener size callback, so those
     * callbacks depend on kickOffDownloads having run first.
     */
    private IDashFileSizeUpdater fileSizeUpdater;
    /**
     * Taken from the locally stored manifest in retrieveDownloadItems and passed to both
     * factories; stays null if no local manifest could be loaded.
     */
    private Enums.DashProfile dashProfile;
    /**
     * Unmodifiable view of all persisted items, set on the worker thread before kickOffDownloads
     * hands it to the size updater.
     */
    private List<PersistentDashOnDemandDownloadItem> persistentItems;

    private DashOnDemandDownloadAgent(Context context, String contentUrl) {
        if (contentUrl == null) {
            throw new IllegalArgumentException("ContentUrl is required.");
        }
        // The application context is kept rather than the caller's, because a cached agent can
        // outlive the component that requested it.
        this.context = context.getApplicationContext();
        this.contentUrl = contentUrl;
        // Uses retrieve without create, so this may yield the sentinel; a row is created only when
        // a license or a download is requested.
        dashDownload = PersistentDashDownload.retrieve(this.context, contentUrl);
    }

    /**
     * Factory method for providing agent.
     */
    public synchronized static DashOnDemandDownloadAgent getAgent(Context context, String contentUrl) {
        DashOnDemandDownloadAgent agent = null;
        // Keys are lower-cased so URLs that differ only in case share one agent, while the
        // constructor still stores the URL exactly as given.
        if (agentCache.containsKey(contentUrl.toLowerCase())) {
            WeakReference<DashOnDemandDownloadAgent> ref = agentCache.get(contentUrl.toLowerCase());
            if (ref != null) {
                agent = ref.get();
            }
        }
        // A missing key and a reference that has already been cleared are handled the same way: a
        // new agent replaces the cache entry.
        if (agent == null) {
            agent = new DashOnDemandDownloadAgent(context, contentUrl);
            agentCache.put(contentUrl.toLowerCase(), new WeakReference<>(agent));
        }

        return agent;
    }

    /**
     * Retrieve offline license. If a license already exists and the remaining duration for the
     * license is not null, then it will only fetch a new license in cases where a licens
     * has been released or unintentionally not exist.
     *
     * @param offlineLicenseAcquisitionRequest
     */
    public void retrieveOfflineLicenseSync(AcquireLicenseRequest offlineLicenseAcquisitionRequest) {
        // Makes sure a persisted record exists, so the key set id fetched below has a row to be
        // stored on.
        retrieveOrCreateDownload();
        DashDependencyProvider dependencyProvider = new DashDependencyProvider();
        String licenseAcquisitionURL = offlineLicenseAcquisitionRequest.getlicenseAcquisitionURL();
        SdkLog.getLogger().log(Level.FINE, "licenseAcquisitionURL " + licenseAcquisitionURL);
        try {
            HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseAcquisitionURL, dependencyProvider.getTlsHttpDataSourceFactory(context));
            drmCallback.setKeyRequestProperty(licenseRequestTokenKey, offlineLicenseAcquisitionRequest.authToken);
            Pair<Long, Long> timeRemaining = null;
            // The helper uses the Widevine scheme UUID and the callback above, which carries the
            // auth token header on key requests.
            OfflineLicenseHelper<FrameworkMediaCrypto> helper = new OfflineLicenseHelper<>(FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID), drmCallback, null);
            // Only a key id stored from an earlier run is checked. The helper returns a pair of
            // remaining durations, or null when it has none to report.
            if (dashDownload.drmKeyId != null) {
                timeRemaining = helper.getLicenseDurationRemainingSec(dashDownload.getDrmKeyIdByteArray());
                if (timeRemaining != null) {
                    SdkLog.getLogger().log(Level.INFO, "Time remaining on license: timeRemaining.first " + timeRemaining.first + "timeRemaining.second == null" + timeRemaining.second);
                }
            }

            // A new license is fetched when no key id is stored or the helper reports nothing. Any
            // non-null pair, whatever its values, keeps the existing license.
            if (timeRemaining == null) {
                SdkLog.getLogger().log(Level.INFO, "No time remaining found on license, retrieving new license");

                byte[] keySetId;
                SdkLog.getLogger().log(Level.FINE, "Attempting to fetch dashManifest from local disk");
                // The local manifest is tried first. Its DRM init data is loaded through a data
                // source from the same local-store factory the manifest was read with.
                AscendonDashManifest dashManifest = loadLocalManifest(dependencyProvider, offlineLicenseAcquisitionRequest.contentURL);

                if (dashManifest != null) {
                    SdkLog.getLogger().log(Level.FINE, "dashManifest loaded from local disk");
                    keySetId = helper.downloadLicense(DashUtil.loadDrmInitData(dependencyProvider.getManifestLocalStoreSourceFactory(context).createDataSource(), dashManifest));
                } else {
                    SdkLog.getLogger().log(Level.FINE, "Attempting to fetch dashManifest from HTTP data source");
                    // Falls back to HTTP because loadLocalManifest returns null on any failure.
                    // Here init data is read through the TLS source factory.
                    DashManifest http_dashManifest = fetchHttpManifest(dependencyProvider, offlineLicenseAcquisitionRequest.contentURL);
                    keySetId = helper.downloadLicense(DashUtil.loadDrmInitData(dependencyProvider.getTlsHttpDataSourceFactory(context).createDataSource(), http_dashManifest));
                    SdkLog.getLogger().log(Level.FINE, "dashManifest loaded from http");
                }
                // The new key set id is stored on the record; later license and delete checks read
                // it back through drmKeyId.
                dashDownload.setOfflineKeySetId(keySetId);
                SdkLog.getLogger().log(Level.INFO, "Successfully retrieved license");
            } else {
                SdkLog.getLogger().log(Level.INFO, "time remaining on existing license, not retrieving a new license");
            }
        } catch (Exception e) {
            // Every failure is logged and swallowed, so the caller gets no error signal and must
            // inspect the record to learn the outcome.
            SdkLog.getLogger().log(Level.SEVERE, "Error getting offline license", e);
        }
    }

    private PersistentDashDownload retrieveOrCreateDownload() {
        // Identity comparison with the sentinel: only the sentinel triggers creation, and an
        // existing record is kept as it is.
        if (dashDownload == PersistentDashDownload.NullPersistentDashDownload) {
            dashDownload = PersistentDashDownload.retrieveOrCreate(context, contentUrl);
        }
        return dashDownload;
    }

    /**
     * Pulls the video bit rate. This queries the database rather than using the representation from the
     * manifest.  Manifest could be different based on what representation not be the actual downloaded version.
     */
    public int getDownloadedVideoBitRate() {
        if (dashDownload != PersistentDashDownload.NullPersistentDashDownload) {
            // Queries the item table on each call. It returns the bit rate of the first video item
            // in list order; with no record, no items or no video item it falls through to 0.
            List<PersistentDashOnDemandDownloadItem> collection = DashOnDemandDownloadItemTable.retrieveItemsByDashDownloadId(context, dashDownload.id);
            if (ListUtil.isNotNullOrEmpty(collection)) {
                for (PersistentDashOnDemandDownloadItem item : collection) {
                    if (item.trackType == C.TRACK_TYPE_VIDEO) {
                        return item.bitRate;
                    }
                }
            }
        }

        SdkLog.getLogger().log(Level.WARNING, "No matching video track found to return bit rate on");
        return 0;
    }

    /**
     * Cancels any ongoing operations
     */
    @Override
    synchronized public void blockingCancel() {
        // The coordinator is cancelled before the base operation is marked cancelled, so pending
        // item downloads stop first.
        SdkLog.getLogger().log(Level.INFO, "Cancel requested");
        if (coordinator != null) {
            coordinator.blockingCancel();
        }
        super.blockingCancel();
    }

    public void blockingDeleteDownload() {

        // Nothing has been persisted for this URL, so the method returns without even cancelling.
        if (dashDownload == PersistentDashDownload.NullPersistentDashDownload)
            return;

        /* canceling  any active  downloads */
        blockingCancel();

        if (dashDownload == null) {
            throw new IllegalArgumentException("Dash download has to be initialized before calling delete");
        }

        // The license is released only when the helper reports no remaining duration. Errors while
        // releasing are logged, and deletion of the data continues anyway.
        if (dashDownload.drmKeyId == null) {
            Pair<Long, Long> timeRemaining = null;
            try {
                OfflineLicenseHelper<FrameworkMediaCrypto> helper = OfflineLicenseHelper.newWidevineInstance(null, null);
                if (Strings.isNotNullOrWhiteSpace(dashDownload.drmKeyId)) {
                    timeRemaining = helper.getLicenseDurationRemainingSec(dashDownload.getDrmKeyIdByteArray());
                }

                if (timeRemaining == null) {
                    helper.releaseLicense(dashDownload.getDrmKeyIdByteArray());
                }
            } catch (Exception e) {
                SdkLog.getLogger().log(Level.WARNING, "Error deleting license", e);
            }
        }

        // The record, files and purge are deleted whatever the license step did.
        deleteDownloadData();

        // Re-read after deletion so the field reflects what is now stored rather than the deleted
        // row.
        dashDownload = PersistentDashDownload.retrieve(context, contentUrl);
    }

    private void deleteDownloadData() {
        // Delete the dash download info
        PersistentDashDownload.delete(context, dashDownload.id);
        SdkLog.getLogger().log(Level.FINE, "DashDownloadInfo delete execution completed..");

        // Delete from disk
        FileUtility.delete(dashDownload.localPath, true);
        SdkLog.getLogger().log(Level.FINE, "File delete execution completed...");
        SdkLog.getLogger().log(Level.INFO, "Starting PurgeDownloadService... with Dash ID " + dashDownload.id);
        PurgeDownloadExecutor.process(context, dashDownload.id);
    }

    public boolean isFullyDownloaded() {
        // Needs a positive downloadedSize that is at least size. For example, size 500 with 500 or
        // 520 downloaded gives true; 0 downloaded gives false even when size is 0.
        return dashDownload.downloadedSize != null && dashDownload.downloadedSize > 0 &&
                (dashDownload.downloadedSize.equals(dashDownload.size) || dashDownload.downloadedSize > dashDownload.size);
    }

    public PersistentDashDownload getDashDownload() {
        return dashDownload;
    }

    /**
     * Returns at once when the download is already complete or work is running. Otherwise it
     * schedules the work and returns; results and errors reach the listener from pool or
     * coordinator threads, not as thrown exceptions.
     */
    void startDownload(final DashDependencyProvider dependencyProvider,
                       final String baseFolderLocalPath,
                       final Integer maxBitrate,
                       final Listener listener)
            throws IOException, DRMDownloadException {
        retrieveOrCreateDownload();
        if (isFullyDownloaded() || isDoingWork()) {
            return;
        }

        ThreadPoolScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Clears a cancel flag left over from an earlier run, so a restart after a
                    // cancel can proceed.
                    setIsCancelled(false);
                    setDoingWork(true);
                    SdkLog.getLogger().log(Level.INFO, "Starting initialization of download");
                    // Creates and persists the download folder on the first run, and reuses it on
                    // later runs.
                    final String localPath = ensureLocalPath(baseFolderLocalPath);

                    if (getIsCancelled()) {
                        SdkLog.getLogger().log(Level.FINE, "Cancelled is called after retrieving local path");
                        onCancelled();
                        return;
                    }

                    // Besides returning the items, this call sets dashProfile, which
                    // kickOffDownloads reads afterwards.
                    IPersistentDashOnDemandDownloadItemCollection downloadItems = retrieveDownloadItems(dependencyProvider, localPath, maxBitrate);
                    // persistentItems must be assigned before kickOffDownloads, which passes it to
                    // the size updater factory.
                    persistentItems = Collections.unmodifiableList(downloadItems.getAllListOfPersistentItemList());

                    if (getIsCancelled()) {
                        SdkLog.getLogger().log(Level.FINE, "Cancelled is called after retrieving dash  manifest");
                        onCancelled();
                        return;
                    }

                    final List<?> pendingDownloads = Collections
                            .unmodifiableList(downloadItems.getAllListOfPersistentItemsToDownload());

                    // When every persisted item is already downloaded, completion is raised at
                    // once and no coordinator is created.
                    if (ListUtil.isNullOrEmpty(pendingDownloads)) {
                        SdkLog.getLogger().log(Level.INFO, "No items to download, raising complete");
                        if (!getIsCancelled()) {
                            notifyDownloadCompleted(listener);
                            return;
                        } else {
                            SdkLog.getLogger().log(Level.FINE, "Cancelled is called after retrieving total size and downloaded size ");
                            onCancelled();
                            return;
                        }


                    }

                    SdkLog.getLogger().log(Level.INFO, "Number of items to : " + pendingDownloads.size());

                    synchronized (this) {

                        SdkLog.getLogger().log(Level.FINE, "Cancelled is called after retrieving total size and downloaded size ");
                        // Last cancel check before the coordinator starts; after this point,
                        // cancellation works only through blockingCancel stopping the coordinator.
                        if (!getIsCancelled()) {
                            SdkLog.getLogger().log(Level.INFO, "Kicking off downloads");
                            kickOffDownloads(downloadItems, listener);
                            return;
                        }
                        onCancelled();
                    }
                } catch (DRMDownloadException e) {
                    SdkLog.getLogger().log(Level.SEVERE, e.getMessage(), e);
                    listener.onDownloadError(e);
                } catch (SQLiteFullException e) {
                    SdkLog.getLogger().log(Level.SEVERE, e.getMessage(), e);
                    // A full database is reported as DiskSpaceException, so callers can tell
                    // storage exhaustion from other start failures.
                    listener.onDownloadError(DRMDownloadException.make("Db full error when starting download", Enums.CDDRMDownloadExceptionType.DiskSpaceException));
                } catch (Exception e) {
                    SdkLog.getLogger().log(Level.SEVERE, e.getMessage(), e);
                    listener.onDownloadError(DRMDownloadException.make("Error while Starting download " + e.getMessage(), Enums.CDDRMDownloadExceptionType.GENERAL_DRM_ERROR));
                } finally {
                    // Runs on every path, including the early returns after a cancel, so
                    // isDoingWork is always cleared once this task ends.
                    setDoingWork(false);
                }
            }
        });

    }

    private String ensureLocalPath(String baseFolderLocalPath) {
        // The folder is chosen once per record and persisted. For example, a base of /data/dl
        // becomes /data/dl/ followed by a random UUID and a slash; a base that already ends in a
        // slash gets no second one.
        if (Strings.isNullOrEmpty(dashDownload.localPath)) {
            String localPath = baseFolderLocalPath;

            if (!localPath.endsWith("/")) {
                localPath += "/";
            }

            localPath += UUID.randomUUID() + "/";
            SdkLog.getLogger().log(Level.INFO, "Updated local path: " + localPath);
            dashDownload.setLocalPath(context, localPath);
        }
        return dashDownload.localPath;
    }

    /**
     * Kicks off the download coordinator
     */
    private void kickOffDownloads(IPersistentDashOnDemandDownloadItemCollection collection, Listener listener) {
        // The pending list is checked again here, even though startDownload already returned early
        // when it was empty.
        if (ListUtil.isNotNullOrEmpty(collection.getAllListOfPersistentItemsToDownload())) {
            SdkLog.getLogger().log(Level.INFO, "Kicking off download coordinator");
            // The size updater is built before the coordinator starts, because the coordinator's
            // callbacks call into it.
            fileSizeUpdater = DashDownloadFileSizeUpdaterFactory
                    .getFactory()
                    .getFileSizeUpdater(persistentItems, dashDownload, dashProfile);
            List<IDownloadable> downloadables = Collections.unmodifiableList(collection.getAllListOfIDownloadable());
            coordinator = DownloadableItemListCoordinatorFactory
                    .getFactory()
                    .getCoordinator(context, downloadables, dashProfile);
            // The wrapper turns coordinator events into the simpler Listener calls and throttles
            // the progress updates.
            coordinator.downloadAll(new DownloadProgressListener(listener));
        } else {
            SdkLog.getLogger().log(Level.WARNING, "No items to kickoff downloads on");
        }
    }

    private void notifyDownloadCompleted(final Listener listener) {
        listener.onDownloadCompleted(dashDownload);
    }

    /**
     * Items come from the database when the record has an id and stored items. Otherwise the
     * manifest is downloaded to the record's manifest path, parsed up to maxBitrate,
     * batch-inserted and read back. The failures are mapped as follows: IOException becomes
     * IO_ERROR, NullPointerException becomes NilValueException, and anything else becomes
     * InitializationException.
     */
    private IPersistentDashOnDemandDownloadItemCollection retrieveDownloadItems(final DashDependencyProvider dependencyProvider, final String localPath, Integer maxBitrate) throws DRMDownloadException {
        LogExecutionTime logExecutionTime = new LogExecutionTime();
        logExecutionTime.begin();

        IPersistentDashOnDemandDownloadItemCollection downloadItemCollection = null;
        AscendonDashManifest dashManifest = null;
        try {
            if (dashDownload.id != null) {
                SdkLog.getLogger().log(Level.INFO, "Retrieving downloads from db");
                downloadItemCollection = dashDownload.retrieveCollectionItemFromItemsByDashDownloadId(context);
                SdkLog.getLogger().log(Level.INFO, "Items found in db: " + (
                        downloadItemCollection.getAllListOfPersistentItemList() == null ? 0 : downloadItemCollection.getAllListOfPersistentItemList().size()));
            }
            if (downloadItemCollection == null || ListUtil.isNullOrEmpty(downloadItemCollection.getAllListOfPersistentItemList())) {
                SdkLog.getLogger().log(Level.INFO, "Parsing items to download");
                downloadManifest(dashDownload.contentUrl, dashDownload.getManifestLocalPath());

                // Parsing reads back the copy just written to disk. If that load fails it yields
                // null, and the parse call below then throws NullPointerException, reported as
                // NilValueException.
                dashManifest = loadLocalManifest(dependencyProvider, dashDownload.contentUrl);
                DashOnDemandDownload dashOnDemandDownload = DashParserFactory
                        .getFactory()
                        .getParser(context, new RendererUtility(context), dashManifest.mDashProfileType)
                        .parse(dashManifest, dashDownload.contentUrl, maxBitrate);
                PersistentDashOnDemandDownloadItem.batchInsert(context, dashOnDemandDownload.items, dashDownload.id, localPath);
                downloadItemCollection = dashDownload.retrievePersistentDashOnDemandDownloadItemCollection(context);
            }
            // On the database path no manifest has been loaded yet; it is loaded here only to
            // learn the profile, and a failure is tolerated.
            if (dashManifest == null) {
                dashManifest = loadLocalManifest(dependencyProvider, dashDownload.contentUrl);
                SdkLog.getLogger().log(Level.INFO, " Is manifest loaded successfully " + String.valueOf(dashManifest != null));
            }
            if (dashManifest != null) {
                dashProfile = dashManifest.mDashProfileType;
                SdkLog.getLogger().log(Level.FINE, " Profile type " + dashProfile);
            }
            logExecutionTime.log(Level.INFO, "Time taken to create PersistentDownloadItems");

            return downloadItemCollection;
        } catch (IOException e) {
            SdkLog.getLogger().log(Level.SEVERE, "Error creating PersistentDashOnDemandDownloadItem", e);
            throw DRMDownloadException.make("Error creating PersistentDashOnDemandDownloadItem " + e.getMessage(), Enums.CDDRMDownloadExceptionType.IO_ERROR);
        } catch (NullPointerException e) {
            SdkLog.getLogger().log(Level.SEVERE, "Error creating PersistentDashOnDemandDownloadItem", e);
            throw DRMDownloadException.make("Error creating PersistentDashOnDemandDownloadItem " + e.getMessage(), Enums.CDDRMDownloadExceptionType.NilValueException);
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Error creating PersistentDashOnDemandDownloadItem", e);
            throw DRMDownloadException.make("Error creating PersistentDashOnDemandDownloadItem " + e.getMessage(), Enums.CDDRMDownloadExceptionType.InitializationException);
        }
    }

    /**
     * An empty url or path throws IllegalArgumentException, which retrieveDownloadItems reports as
     * InitializationException. The download itself blocks the calling worker thread.
     */
    private void downloadManifest(String url, String localPath) throws IOException, DRMDownloadException {
        if (Strings.isNullOrEmpty(url) || Strings.isNullOrEmpty(localPath)) {
            throw new IllegalArgumentException("url or local path of manifest cannot be empty");
        }

        SingleConnectionFileDownloader.SingleConnectionFileDownloaderRequest manifestDownloadRequest =
                new SingleConnectionFileDownloader.SingleConnectionFileDownloaderRequest(url, localPath, null);
        SingleConnectionFileDownloader fileDownloader = new SingleConnectionFileDownloader();
        fileDownloader.downloadFileSync(manifestDownloadRequest);
    }

    /**
     * Uses the plain HTTP source factory for the manifest itself. Any failure is logged and turned
     * into null.
     */
    private DashManifest fetchHttpManifest(DashDependencyProvider dependencyProvider, String contentURL)
            throws IOException {
        try {
            return dependencyProvider.getManifestDownloader(context)
                    .downloadAndParseManifest(dependencyProvider.getHttpDataSourceFactory(context)
                            , contentURL);
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.INFO, "retrieving dash manifest from HTTPDataSource is failed " + e.getMessage());
            return null;
        }
    }

    /**
     * Same downloader as fetchHttpManifest, but reads the stored manifest through the local-store
     * factory. It returns null on any failure, and callers treat null as no local copy.
     */
    private AscendonDashManifest loadLocalManifest(DashDependencyProvider dependencyProvider, String contentURL) {
        try {
            return dependencyProvider.getManifestDownloader(context)
                    .downloadAndParseManifest(dependencyProvider.getManifestLocalStoreSourceFactory(context)
                            , contentURL);
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.INFO, "retrieving dash manifest from local disk is failed " + e.getMessage());
            return null;
        }
    }

    /**
     * Wraps download progress to simplify the calling API and allow for throttling.
     */
    private class DownloadProgressListener extends BaseDownloadableListCoordinator.Listener {
        private final Listener listener;
        private final MethodCallThrottle throttle;

        /**
         * Recomputes the downloaded size through the updater, then reports it with the record's
         * total size unless the agent has been cancelled.
         */
        Runnable updateSizeTask = new Runnable() {
            @Override
            public void run() {
                SdkLog.getLogger().log(Level.FINE, " update download file size : calling updateDownloadSize ");
                Long downLoadedSize = fileSizeUpdater.updateDownloadSize();
                if (!getIsCancelled()) {
                    listener.onDownloadProgressUpdate(dashDownload.size, downLoadedSize);
                }
            }
        };

        private DownloadProgressListener(Listener listener) {
            this.listener = listener;
            this.throttle = new MethodCallThrottle(DOWNLOAD_UPDATE_THROTTLE_THRESHOLD_MS);
        }

        @Override
        public void onFileSizeUpdateComplete(List<IDownloadable> items, List<Exception> exceptions) {
            // The total size is computed once the coordinator's size queries finish.
            // onDownloadStarted fires only when nothing has been downloaded yet (null or 0), so a
            // resumed download does not signal a start again.
            fileSizeUpdater.updateTotalSize();
            if (dashDownload.downloadedSize == null || dashDownload.downloadedSize == 0) {
                listener.onDownloadStarted(dashDownload);
            }
        }

        @Override
        public void onDownloadUpdate(IDownloadable item) {
            if (!getIsCancelled()) {
                // Updates for each item go through the throttle with the 1000 ms threshold rather
                // than reporting every chunk.
                throttle.callMethod(updateSizeTask);
            }
        }

        @Override
        public void onDownloaded(IDownloadable item) {
            if (!getIsCancelled()) {
                SdkLog.getLogger().log(Level.FINEST, "Downloaded");
                throttle.callMethod(updateSizeTask);
            } else {
                SdkLog.getLogger().log(Level.INFO, "Downloaded but cancelled");
            }
        }

        @Override
        public void onFileSizeErrored(IDownloadable item, Exception ex) {
        }

        @Override
        public void onDownloadsComplete(List<IDownloadable> downloaded, List<Exception> errors) {
            // Brings the stored downloaded size up to date before the listener receives the
            // record.
            fileSizeUpdater.syncDownloadedSize();
            notifyDownloadCompleted(listener);
        }

        @Override
        public void onDownloadsInterruptedWithError(List<IDownloadable> downloaded, List<Exception> errors) {
        }

        @Override
        public void onDownloadError(DRMDownloadException ex) {
            listener.onDownloadError(ex);
        }

    }

    /**
     * Only completion must be implemented; the other callbacks default to doing nothing.
     */
    public static abstract class Listener {
        /**
         * Receives the record's total size, which may be null, and the downloaded size computed by
         * the size updater.
         */
        public void onDownloadProgressUpdate(Long totalSize, long downLoadedSize) {
        }

        public abstract void onDownloadCompleted(PersistentDashDownload downloadInfo);

        public void onDownloadError(DRMDownloadException ex) {
        }

        public void onDownloadStarted(PersistentDashDownload download) {
        }
    }
}
