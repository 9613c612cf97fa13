/*
 * Runs the download service's work: the constructor starts one shared background HandlerThread,
 * builds the download queue manager around that thread's handler and passes itself in as the
 * delegate, then registers a connectivity receiver that feeds a QueueSuspender. onStartCommand
 * only posts each intent to that thread, where its extras are read (download lists arrive as Gson
 * JSON) and turned into start, pause, resume, delete, rearrange, interrupt, restart or
 * settings-change calls. The On* overrides handle download events: most stamp a last-refresh time
 * in default SharedPreferences, broadcast a status intent through IDownloaderView, update
 * notifications and write the row through DownloadDataProvider. The receiver stays registered
 * until cleanup is called.
 */
package sdk.contentdirect.drmdownload;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;

import cd.sdk.interfaces.IDependencyContainer;

import com.cd.sdk.lib.interfaces.downloads.IDownloadCompletionListener;
import com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.DeleteDownloadedProductRequest;
import com.cd.sdk.lib.models.requests.PauseDownloadRequest;
import com.cd.sdk.lib.models.requests.StartDownloadRequest;
import com.cd.sdk.lib.models.responses.DeleteDownloadedProductResponse;
import com.cd.sdk.lib.models.responses.DownloadRearrangeResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.delegates.ProductDownloadDelegate;
import sdk.contentdirect.common.message.DownloadStatusBroadcastMessage;
import sdk.contentdirect.common.utilities.DataConnectionManager;
import sdk.contentdirect.common.utilities.QueueSuspender;
import sdk.contentdirect.db.DownloadDataProvider;
import sdk.contentdirect.db.DownloadQueueDataProvider;
import sdk.contentdirect.db.helper.DownloadDbHelper;
import sdk.contentdirect.drmdownload.downloadsources.DownloadQueueManager;
import sdk.contentdirect.drmdownload.interfaces.IDownloadInitializationFlowFactory;
import sdk.contentdirect.drmdownload.interfaces.IDownloadSdkDependencyContainer;

public class DownloaderController extends ProductDownloadDelegate {
	private Context context;
	/**
	 * Set to true by reinitializeQueue only after a pass without an exception; once true, later
	 * RESTART requests return without rebuilding the queue.
	 */
	public boolean mIsInitialized;
	private IDownloadInitializationFlowFactory downloadInitializationFlowFactory;
	private IMultiDownloadManager downloadManager;
	private QueueSuspender queueSuspender;
	private DataConnectionManager dataConnectionManager;
	/**
	 * Taken from the intent extra on each processed intent, Integer.MAX_VALUE when absent, and
	 * copied into manifestDownloadMaxBitRate whenever a download is started, marked started or
	 * persisted.
	 */
	private Integer maxBitRate;
	/**
	 * Comes from the app settings' canDownloadOverData each time Initialize runs, not from the
	 * intent; checkNetworkAndStartDownloader and the settings-change branch read it.
	 */
	private boolean useCellularData;
	/**
	 * Written by the INTERRUPT action before the interrupt is triggered, and read later by
	 * OnDownloaderInterruptComplete to decide whether every stored download is deleted.
	 */
	private boolean deleteAllOnInterrupt;
	private IDownloaderView view;
	/**
	 * The thread is static, so it is created once per process and shared by every controller.
	 * getOuter() in its tasks returns the most recently constructed controller, so a later
	 * controller takes over intent handling.
	 */
	private static ProcessDownloadThread processThread;
	/**
	 * Volatile because the constructor's thread writes it and the process thread reads it through
	 * getOuter().
	 */
	private static volatile DownloaderController currentController;

	static {
		CDLog.makeLogTag(DownloaderController.class);
	}

	public DownloaderController(IDownloaderView view, Context context) {
		this.view = view;
		this.context = context;
		if (processThread == null) {
			SdkLog.getLogger().log(Level.FINE, "Initializing download thread");
			processThread = new ProcessDownloadThread();
		}
		SdkLog.getLogger().log(Level.FINEST, "Initializing Downloader Queue");
		// The thread has to exist before this point, because the queue manager is built around its
		// handler.
		Handler handler = processThread.getHandler();
		// The field is an instance field with no initializer, so it is null here and the factory
		// is loaded in every construction.
		if(downloadInitializationFlowFactory == null) {
			CDLog.getLogger().log(Level.FINE, "Loading download factory");
			downloadInitializationFlowFactory = DownloadSdkDependencyProvider.getInstance(this.context).getDownloadInitializationFlowFactory();
		}
		downloadManager = DownloadQueueManager.initialize(
				DownloaderController.this, this.context, handler, downloadInitializationFlowFactory,
				DownloadDataProvider.getInstance(this.context), DownloadQueueDataProvider.getInstance(this.context, DownloadDataProvider.getInstance(this.context)));
		// Seeded from the app setting; Initialize later overwrites the flag on each processed
		// intent.
		queueSuspender = new QueueSuspender(downloadManager, 
				DownloadSdkDependencyProvider.getInstance(this.context).getDownloadAppSettings().canDownloadOverData());
		dataConnectionManager = new DataConnectionManager(queueSuspender);
		SdkLog.getLogger().log(Level.FINE, "Registering data connection manager");
		// This registration stays active until cleanup runs; a controller that is dropped without
		// cleanup keeps the receiver registered against the context.
		this.context.registerReceiver(dataConnectionManager, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));		
		// Assigned last so the process thread, which reaches the controller only through this
		// field, never sees one whose manager, suspender or receiver is still unset.
		currentController = this;
	}

	public void cleanup() {
		SdkLog.getLogger().log(Level.FINE, "Cleanup");
		// The field is nulled after unregistering, so a second cleanup call does nothing instead
		// of unregistering twice.
		if (dataConnectionManager != null && context != null) {
			SdkLog.getLogger().log(Level.FINE, "Unregistering data connection manager");
			context.unregisterReceiver(dataConnectionManager);
			dataConnectionManager = null;
		}
	}

	@Override
	public void OnDownloadsFinished() {
		SdkLog.getLogger().log(Level.FINE, "onDownloadQueueFinished");
		// The ongoing notification is cancelled before the view is told the queue is empty.
		view.cancelDownloadingNotification();
		view.onDownloadQueueEmpty();
	}


	/**
	 * Called from the process thread before each intent is dispatched, so the latest bit rate and
	 * cellular setting are in place before any action uses them; the cellular flag goes to both
	 * the manager and the suspender so they agree.
	 */
	public void Initialize(Integer maxBitRate, boolean useCellularData, String sdCardPath, boolean allowDownloadToExternalStorage) {
		SdkLog.getLogger().log(Level.FINE, "initializing controller");
		this.maxBitRate = maxBitRate;
		this.useCellularData = useCellularData;
		downloadManager.setUseCellularData(this.useCellularData);
		queueSuspender.setCanDownloadOverData(useCellularData);

	}

	public void onDestroy() {
		SdkLog.getLogger().log(Level.FINE, "Destroying Downloader Service...");
		// Only logs how many items remain; nothing here changes the queue or the stored rows.
		if(downloadManager.getQueueSize() > 0) {
			SdkLog.getLogger().log(Level.WARNING, "Still " + downloadManager.getQueueSize() + " remaining in the queue.  Performing status cleanup...");
		}
	}

	public void onStartCommand(Intent intent) {
		SdkLog.getLogger().log(Level.FINE, "Staring download service");
		// Returns at once; the intent is handled later on the process thread, and intents run one
		// at a time in the order they were posted, since the handler's looper drains its queue in
		// order.
		processThread.processIntent(intent);
	}

	/**
	 * downloadInfo must be non-null; the caller's object is changed in place, as it gets the
	 * current bit rate before being handed to the manager.
	 */
	private void startSingleDownload(DownloadedInfo downloadInfo) {
		SdkLog.getLogger().log(Level.FINE, "Initiating StartDownloadRequest for downloadInfo dbid: " + downloadInfo.dbId);

		StartDownloadRequest request = new StartDownloadRequest(context);
		request.downloadInfo = downloadInfo;
		request.downloadInfo.manifestDownloadMaxBitRate = maxBitRate;
		downloadManager.startDownload(request);

	}

	/**
	 * The group's downloads are loaded only for a non-blank group id. Each requested download not
	 * already in the group is then re-read from the database by dbId and appended, so the request
	 * carries stored rows, not the caller's copies.
	 */
	private void deleteDownloadsByGroup(List<DownloadedInfo> downloadsList, String downloadGroupId, boolean isSilent) {
		DownloadDbHelper dbHelper = new DownloadDbHelper(context);
		List<DownloadedInfo> groupDownloads = null;
		if (downloadGroupId != null && downloadGroupId.trim().length() > 0) {
			groupDownloads = dbHelper.getDownloadsByGroupId(downloadGroupId);
		}

		// add individual requests to group of downloads
		if (groupDownloads == null) {
			// Sized for the requested list, since without a group every requested item may be
			// added.
			groupDownloads = new ArrayList<DownloadedInfo>(downloadsList.size());
		}
		for (DownloadedInfo download : downloadsList) {
			// Skips items the group already contains, so a download is never listed twice. For
			// example, group rows with dbIds 3 and 4 plus a request for 4 and 7 give the list 3,
			// 4, 7.
			if (!containsDownloadId(groupDownloads, download.dbId)) {
				// Each requested item needs a non-null dbId here, since intValue() is called on
				// it.
				groupDownloads.add(dbHelper.getDownloadInfo(download.dbId.intValue()));
			}
		}

		// Logs the number of requested items, not the size of the final list with group members.
		SdkLog.getLogger().log(Level.FINE, "Initiating delete for " + downloadsList.size());
		
		DeleteDownloadedProductRequest request = new DeleteDownloadedProductRequest();
		request.IsSilent = isSilent;
		request.DownloadsList = groupDownloads;
	
		// Deletion happens in the manager; the database rows are removed later in
		// OnDownloadDeleted.
		downloadManager.deleteDownloadedProduct(request);
	}

	// check to see if the download is in the list of downloads
	private static boolean containsDownloadId(List<DownloadedInfo> downloadList, Integer itemDbId) {
		if (downloadList != null) {
			for (DownloadedInfo download : downloadList) {
				// Compares with equals rather than ==, because Integer identity only holds for
				// small cached values; a null itemDbId matches an entry whose dbId is also null.
				if (download.dbId == null ? itemDbId == null : download.dbId.equals(itemDbId)) {
					return true;
				}
			}
		} 	
		return false;
	}

	private void reinitializeQueue(boolean retrieveDownloader) {
		try {
			if (mIsInitialized) {
				SdkLog.getLogger().log(Level.WARNING, "Download queue is already initialized");
				return;
			}
			SdkLog.getLogger().log(Level.FINE, "Reinitializing download queue");

			// get active downloads
			DownloadDbHelper downloadDbHelper = new DownloadDbHelper(context);
			// Reads every stored download, which then includes completed and paused rows, not only
			// running ones.
			List<DownloadedInfo> activeDownloads = downloadDbHelper.getDownloads();
			// Returns null for an empty list, so an empty database goes to the else branch below.
			activeDownloads = removeDeletedDownloads(activeDownloads);

			// on Request complete
			SdkLog.getLogger().log(Level.FINE, "RetrieveActiveDownloads for Rebuilding Q OnRequestCompleted");
			if(activeDownloads != null && !activeDownloads.isEmpty()) {
				SdkLog.getLogger().log(Level.FINE, "RetrieveActiveDownloads NOT empty !!, trying to rebuild the Download Q");
				downloadManager.initializeDownloader(null);
				// RESTART passes true to start downloading at once; interruptDownloads passes
				// false so the queue is only rebuilt.
				if(retrieveDownloader) {
					SdkLog.getLogger().log(Level.FINE, "Checking network and starting downloads");
					checkNetworkAndStartDownloader();
				}
            }  else {
                SdkLog.getLogger().log(Level.FINE, "RetrieveActiveDownloads EMPTY !!, going to STOP Download service");
                view.onDownloadQueueEmpty();
            }
		// Reached only without an exception, so a failed attempt leaves the flag false and the
		// next call tries again.
		mIsInitialized = true;
		} catch(Exception e) {
			// Failures are logged at FINE and swallowed, so the calling intent task carries on.
			SdkLog.getLogger().log(Level.FINE, "Failed to retrieve active downloads...:" + e);
		}	
		
	}

	/**
	 * Builds a new list without the rows marked deleted, removing those rows from the database as
	 * it goes. Example: rows (dbId 1, Queued), (2, Deleted), (null, Deleted) delete row 2 and
	 * return rows 1 and the null one, since a deleted row without a dbId is kept. Null or empty
	 * input returns null.
	 */
	private List<DownloadedInfo> removeDeletedDownloads(List<DownloadedInfo> activeDownloads) {
		SdkLog.getLogger().log(Level.FINE, "Cleaning up downloads");
		if(activeDownloads != null && activeDownloads.size() != 0) {
			DownloadedInfo downloadInfo;
			ListIterator<DownloadedInfo> li = null;
			li = activeDownloads.listIterator();
			List<DownloadedInfo> retVal = new ArrayList<DownloadedInfo>();
			while(li.hasNext()) {
				boolean deleted=false;
				downloadInfo =  li.next();

				switch (downloadInfo.DownloadStatus) {
				case CDDLStatusDownloadDeleted:
					deleted=true;
					break;
				default:
					break;
				}

				if(deleted && downloadInfo.dbId != null) {
					DownloadDataProvider.getInstance(context).deleteDownload(downloadInfo);
				} else {
					retVal.add(downloadInfo);
				}
			}
			return retVal;
		} else {
			return null;
		}
	}

	@Override
	public void OnDownloadAddedToQueue(DownloadedInfo downloadInfo)
	{
		// The status is set before the broadcast, so receivers already see the item as queued.
		downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadQueued;

		// The full object is logged only at verbose level; otherwise only the product name is
		// logged.
		if (CDLog.isLogLevelAtleast(Log.VERBOSE)) {
			SdkLog.getLogger().log(Level.FINEST, "Added download to queue: " + downloadInfo.toString());
		} else {
			SdkLog.getLogger().log(Level.FINE, "Added download to queue: " + (downloadInfo.ProductName == null ? "null" : downloadInfo.ProductName));
		}

		saveLastRefreshDate();

		broadcastStatusUpdate(downloadInfo, null);
		// Refreshes the notification with the manager's queued count after the new item is added.
		view.updateDownloadingNotificationQueuedStatus(downloadManager.getQueuedItemCount());
	}

	@Override
	public void OnDownloadAboutToStart(DownloadedInfo downloadInfo) {
		SdkLog.getLogger().log(Level.FINE, "Starting download for: " + (downloadInfo.ProductName == null ? "null" : downloadInfo.ProductName));

		saveLastRefreshDate();

		broadcastStatusUpdate(downloadInfo, null);
	}

	@Override
	public void OnDownloadStarted(DownloadedInfo downloadInfo) {
		SdkLog.getLogger().log(Level.FINEST, "Download started for: " + downloadInfo.toString());

		saveLastRefreshDate();

		broadcastStatusUpdate(downloadInfo, null);
		// Creates the downloading notification with the current queued count, then stores the row
		// with the current bit rate before refreshing the count shown.
		view.createDownloadingNotificationStatus(downloadInfo, downloadManager.getQueuedItemCount());

		DownloadDataProvider dataProvider = DownloadDataProvider.getInstance(context);
		downloadInfo.manifestDownloadMaxBitRate = maxBitRate;
		dataProvider.persistDownload(downloadInfo);
		view.updateDownloadingNotificationQueuedStatus(downloadManager.getQueuedItemCount());
	}

	@Override
	public void OnDownloadProgress(DownloadedInfo downloadInfo) {
		SdkLog.getLogger().log(Level.FINE,"Download progress for: " + downloadInfo.dbId + "( " + downloadInfo.FileSizeDownloadedBytes + " of " + downloadInfo.FileSizeTotalBytes + ")");

		// Each progress event broadcasts and updates the notification, but unlike the other events
		// it does not touch the last-refresh preference.
		broadcastStatusUpdate(downloadInfo, null);
		view.updateDownloadingNotificationStatus(downloadInfo);
		if(downloadInfo != null) {
			// Updates the stored row instead of saving the incoming object, so only the byte
			// counts, playback seconds, the file path and the Started to Downloading transition are
			// written.
			DownloadedInfo localDownload = DownloadDataProvider.getInstance(context).getDownloadByDbId(downloadInfo.dbId);
			if(localDownload != null) {
				// Only the Started to Downloading step is written; any other stored status, such
				// as Paused, is left alone.
				if(localDownload.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadStarted) {
					localDownload.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloading;
				}
				localDownload.FileSizeDownloadedBytes = downloadInfo.FileSizeDownloadedBytes;
				localDownload.FileSizeTotalBytes = downloadInfo.FileSizeTotalBytes;
				localDownload.PlaybackSecondsAvailable = downloadInfo.PlaybackSecondsAvailable;
				localDownload.LocalVideoFilePath = downloadInfo.LocalVideoFilePath;
				DownloadDataProvider.getInstance(context).updateDownload(localDownload);
			}
		}
	}

	@Override
	public void OnDownloadPaused(DownloadedInfo downloadInfo) {
		// Marked paused before the broadcast and the database write, so both carry the paused
		// status.
		downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadPaused;
		String productName = downloadInfo.ProductName == null ? "null" : downloadInfo.ProductName;
		SdkLog.getLogger().log(Level.SEVERE, "Download paused for: " + productName);

		saveLastRefreshDate();

		broadcastStatusUpdate(downloadInfo, null);
		persistDownloadInfo(downloadInfo);
	}

	@Override
	public void OnDownloadCompleted(DownloadedInfo downloadInfo) {
		SdkLog.getLogger().log(Level.FINE, "Download completed for: " + (downloadInfo.ProductName == null ? "null" : downloadInfo.ProductName));

		saveLastRefreshDate();

		broadcastStatusUpdate(downloadInfo, null);
		// Stored and notified before the listener lookup, so a failing listener cannot stop the
		// row from being saved.
		persistDownloadInfo(downloadInfo);
		view.showDownloadCompleteNotification(downloadInfo);
		try {
			IDownloadCompletionListener listener = null;
			// An application context that implements IDownloadSdkDependencyContainer is used
			// first.
			IDownloadSdkDependencyContainer container = context.getApplicationContext() instanceof IDownloadSdkDependencyContainer
					? (IDownloadSdkDependencyContainer)context.getApplicationContext() : null;

			if(container != null) {
				listener = container.getDownloadCompletionListener();
			} else {
				// If the application implements neither interface, this cast throws; the catch
				// below logs it together with any exception the listener itself throws.
				IDependencyContainer dependencyContainer = (IDependencyContainer)context.getApplicationContext();
				if(dependencyContainer != null) {
					listener = dependencyContainer.getDownloadCompletionListener();
				}

			}
			if(listener != null) {
				listener.onDownloadCompleted(downloadInfo);
			}

		}catch(Exception e) {
			SdkLog.getLogger().log(Level.SEVERE, "Error occurred calling DownloadCompletionListener", e);
		}
	}

	@Override
	public void OnDownloadErrored(DownloadedInfo downloadInfo, DRMDownloadException exception) {
		SdkLog.getLogger().log(Level.SEVERE, "Download errored for: " + downloadInfo.toString() + " Error: " + exception.toString());
		saveLastRefreshDate();

		// Broadcast first, with the exception, so receivers get the item's details before the row
		// may be deleted below.
		broadcastStatusUpdate(downloadInfo, exception);
		// A download in the Errored status is removed for good, together with every other download
		// in its group, without notice; any other status is only stored.
		if(downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadErrored) {
			List<DownloadedInfo> deleteList = new ArrayList<DownloadedInfo>();
			deleteList.add(downloadInfo);
			deleteDownloadsByGroup(deleteList,downloadInfo.GroupId, true);			

			DownloadDataProvider.getInstance(context).deleteDownload(downloadInfo);
		} else { 
			persistDownloadInfo(downloadInfo);
		}
		view.showDownloadErrorNotification(downloadInfo);			
	}

	@Override
	public void OnDownloadDeleted(DeleteDownloadedProductResponse response) {
		// Only the first entry of the response is used, so the response must hold at least one
		// download.
		DownloadedInfo downloadedInfo = response.DownloadInfo.get(0);
		SdkLog.getLogger().log(Level.FINE, "Download deleted for: " + downloadedInfo.dbId + " RemoveFromQ: " + response.ItemsRemovedFromQueue);
		// This is where the database row is deleted; the manager's delete request only removes the
		// item from the queue.
		new DownloadDbHelper(context).deleteDownloadInfo(downloadedInfo);

		saveLastRefreshDate();

		broadcastStatusUpdate(downloadedInfo, response.getException());
		// The queued count in the notification changes only when the manager reports that items
		// really left the queue.
		if(response.ItemsRemovedFromQueue)
			view.updateDownloadingNotificationQueuedStatus(downloadManager.getQueuedItemCount());
	}

	@Override
	public void OnDownloadSuspended(DownloadedInfo downloadInfo) {
		SdkLog.getLogger().log(Level.FINE, "Download suspended for: " + downloadInfo.dbId);

		saveLastRefreshDate();

		broadcastStatusUpdate(downloadInfo, null);
		// Suspension is reported to the user as a network error in every case.
		view.showNetworkConnectionError();			
	}	

	@Override
	public void OnDownloaderInterruptComplete() {		
		DownloadStatusBroadcastMessage message = new DownloadStatusBroadcastMessage();
		// Read even when nothing is deleted; with deleteAllOnInterrupt set, every stored download
		// is deleted silently.
		List<DownloadedInfo> list = new DownloadDbHelper(context).getDownloads();

		if (deleteAllOnInterrupt) {
			// A null group id means no group is loaded, so exactly the stored rows are deleted,
			// each re-read by its dbId.
			deleteDownloadsByGroup(list, null, true);
		}
		// Uses the queue-wide DOWNLOADER_STATUS_UPDATE action with an empty message, unlike the
		// per-download DOWNLOAD_STATUS_UPDATE action of broadcastStatusUpdate.
		Intent broadcastIntent = new Intent("intent.contentdirect.shared.service.DownloaderService.DOWNLOADER_STATUS_UPDATE");
		broadcastIntent.putExtra("__DOWNLOAD_STATUS_MESSAGE", message);
		if (deleteAllOnInterrupt) {
			view.cancelAllDownloadNotifications();
		}
		view.sendStatusBroadcast(broadcastIntent);
		// The view is told the queue is empty whether or not downloads were deleted.
		view.onDownloadQueueEmpty();
	}

	@Override
	public void OnDownloadRearrangeComplete(DownloadRearrangeResponse downloadRearrangeResponse) {

		DownloadStatusBroadcastMessage message = new DownloadStatusBroadcastMessage();
		Intent broadcastIntent = new Intent("intent.contentdirect.shared.service.DownloaderService.DOWNLOADER_STATUS_UPDATE");
		// Under the same key, receivers of this action get a DownloadRearrangeResponse here but a
		// DownloadStatusBroadcastMessage after an interrupt, so they have to check the type.
		broadcastIntent.putExtra("__DOWNLOAD_STATUS_MESSAGE", downloadRearrangeResponse);
		view.sendStatusBroadcast(broadcastIntent);  
	}

	/**
	 * Sends one per-download status intent; downloadException is null for every event except
	 * errors and deletes that report one.
	 */
	private void broadcastStatusUpdate(DownloadedInfo downloadedInfo, DRMDownloadException downloadException) {		
		DownloadStatusBroadcastMessage message = new DownloadStatusBroadcastMessage(downloadedInfo, downloadException);
		Intent broadcastIntent = new Intent("intent.contentdirect.shared.service.DownloaderService.DOWNLOAD_STATUS_UPDATE");
		broadcastIntent.putExtra("__DOWNLOAD_STATUS_MESSAGE", message);
		view.sendStatusBroadcast(broadcastIntent);
	}

	private void persistDownloadInfo(DownloadedInfo info) {
		// Errors are logged and swallowed so the calling event handler still broadcasts and
		// notifies.
		try {
			SdkLog.getLogger().log(Level.FINEST, "Updated download info for download request... info:" + info.toString());

			info.manifestDownloadMaxBitRate = maxBitRate;

			DownloadDataProvider.getInstance(context).updateDownload(info);
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.SEVERE, "Failed to update download info for download request... error:", e);
		}
	}
	
	public void checkNetworkAndStartDownloader() {
		SdkLog.getLogger().log(Level.FINE, "checkNetworkAndStartDownloader process running");
		// Synchronized on the controller so the checks and the suspend or start call act as one
		// step.
		synchronized (this) {

			boolean canDownload = false;
            downloadManager.setUseCellularData(useCellularData);
            // Downloading is allowed only with a data connection that is WiFi or where cellular
            // use is allowed. Example: connected on cellular only with useCellularData false gives
            // false, so an active download is suspended below.
            if(DataConnectionManager.hasDataConnection(context) && (DataConnectionManager.hasWiFiConnection(context) || useCellularData)) {
				canDownload = true;
			}
			SdkLog.getLogger().log(Level.FINE, "allow downloading: " + canDownload);

			boolean isAlreadyDownloadingItem = downloadManager.isDownloadActive();
			SdkLog.getLogger().log(Level.FINE,"Are items downloading? :" + isAlreadyDownloadingItem);

			if(isAlreadyDownloadingItem && !canDownload) {
				//Task currently running, we then suspend it if it cannot download.
				boolean result = downloadManager.suspendDownloader();
				SdkLog.getLogger().log(Level.FINE, "Trying to suspend ongoing Downloading task: " + result);
				return;
			}

			//If Network connection is resumed
			int totalQueuedForDownloadItems = downloadManager.getQueuedItemCount();
			SdkLog.getLogger().log(Level.FINE, "totalQueuedForDownloadItems :" + totalQueuedForDownloadItems);

			// Starts the downloader only when items are waiting and the network allows it; with no
			// items queued nothing is started.
			if(totalQueuedForDownloadItems > 0 && canDownload) {
				SdkLog.getLogger().log(Level.FINE, "Seems like Network conditions are met, trying to resume Download ");
				downloadManager.startDownloader(); //No task currently running
			}
		}
	}

	private void saveLastRefreshDate() {
		SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edt.putLong("lastRefreshDate", System.currentTimeMillis());
		// commit writes the timestamp synchronously on the calling thread.
		edt.commit();
	}

	/** Download Action methods */
	
	public static boolean containsDownloadAction(Intent intent) {
		// getExtras() returns null for an intent without extras, so callers must check for extras
		// first, as processIntent does.
		return intent.getExtras().containsKey("__DOWNLOAD_ACTION");	
	}

	public static Enums.DownloadAction getDownloadAction(Intent intent) {
		if(containsDownloadAction(intent)) {
			// Returns null when the extra is absent instead of throwing.
			return (Enums.DownloadAction) intent.getExtras().getSerializable("__DOWNLOAD_ACTION");
		} else {
			return null;
		}
	}
	
	/**
	 * A single looper thread that runs each posted intent task in turn, so download actions never
	 * run at the same time as each other.
	 */
	private class ProcessDownloadThread extends HandlerThread {

		private Handler handler;

		final DownloaderController getOuter() {
			// Returns the newest controller rather than the enclosing instance, so tasks posted
			// through any controller act on the latest one.
			return currentController;
		}

		public ProcessDownloadThread() {
			super("ProcessDownloadThread");
			CDLog.makeLogTag(ProcessDownloadThread.class);
			// The thread has to be started before getLooper(), which returns null for a thread
			// that has not started and otherwise waits until the looper is ready.
			this.start();
			handler = new Handler(this.getLooper());
		}


		public final Handler getHandler() {
			return handler;
		}

		public final void processIntent(final Intent startIntent) {			
			handler.post(new Runnable() {
				public final void run() {
					SdkLog.getLogger().log(Level.FINE, "Processing download intent");
					// Intents that are null or carry no extras are ignored without a log.
					if(startIntent != null && startIntent.getExtras() != null) {

						Bundle bundle = startIntent.getExtras();                                         
						// Runs for every intent with extras, settings changes included, so the
						// settings-change branch below reads the cellular flag just loaded from
						// the app settings.
						getOuter().Initialize(startIntent.getIntExtra("__DOWNLOAD_MANIFEST_DOWNLOAD_MAX_BITRATE", Integer.MAX_VALUE),
								DownloadSdkDependencyProvider.getInstance(getOuter().context).getDownloadAppSettings().canDownloadOverData(),
								startIntent.getStringExtra("__DOWNLOAD_SD_CARD_PATH"),
								DownloadSdkDependencyProvider.getInstance(getOuter().context).getDownloadAppSettings().canDownloadToExternalStorage());

						if(DownloaderController.containsDownloadAction(startIntent)) {
							Enums.DownloadAction downloadAction = DownloaderController.getDownloadAction(startIntent);		
							SdkLog.getLogger().log(Level.FINE, "Processing DownloadAction " + downloadAction);
							GsonBuilder gsonBuilder = new GsonBuilder(); 

							List<DownloadedInfo> downloadList = null;
							DownloadedInfo downloadInfo= null;

							// A list takes precedence: when both keys are present only the list is
							// parsed and downloadInfo stays null.
							if(bundle.containsKey("__DOWNLOAD_INFO_LIST")) {
								String jsonData = bundle.getString("__DOWNLOAD_INFO_LIST");
								SdkLog.getLogger().log(Level.FINE, "Processing " + downloadAction + " for..." + jsonData);
								Gson gson = gsonBuilder.create();

								// A TypeToken is needed because the element type of List cannot be
								// passed as a plain class.
								downloadList = gson.fromJson(jsonData, new TypeToken<List<DownloadedInfo>>() {}.getType());				
							} else if(bundle.containsKey("__DOWNLOAD_INFO_FULL")) {
								String jsonData = bundle.getString("__DOWNLOAD_INFO_FULL");
								SdkLog.getLogger().log(Level.FINE, "Processing " + downloadAction + " for..." + jsonData);
								Gson gson = gsonBuilder.create();
								downloadInfo= gson.fromJson(jsonData, DownloadedInfo.class);
							}

							// Defaults to the front of the queue when no index is given.
							int targetPlaylistPosition = 0;
							if(bundle.containsKey("__REARRANGE_DOWNLOAD_INDEX")) { 
								targetPlaylistPosition = bundle.getInt("__REARRANGE_DOWNLOAD_INDEX");
							}


							// After this, downloadList is non-null whenever either JSON key was
							// present, so DOWNLOAD with a single item also goes through
							// startMultipleDownload.
							if(downloadList == null && downloadInfo != null) {
								downloadList = new ArrayList<DownloadedInfo>(1);
								downloadList.add(downloadInfo);
							}

							String groupId = bundle.containsKey("__DOWNLOAD_GROUPID") ? bundle.getString("__DOWNLOAD_GROUPID") : null;

							switch(downloadAction) {
							case RESTART:									
								// Has no effect once the queue has been initialized.
								getOuter().reinitializeQueue(true);
								break;
							case PAUSE:
								// PAUSE needs a single item sent under the full-info key, since
								// the list form leaves downloadInfo null.
								SdkLog.getLogger().log(Level.FINE, "Initiating pause request for " + downloadInfo.dbId);
								
								PauseDownloadRequest pauseDownloadRequest = new PauseDownloadRequest();
								pauseDownloadRequest.DownloadedInfoDbId = downloadInfo.dbId;
								getOuter().downloadManager.pauseDownload(pauseDownloadRequest);
								break;
							case RESUME:
								if(downloadInfo == null || downloadInfo.dbId == null) {
									SdkLog.getLogger().log(Level.WARNING, "Cannot resume downlaod without dbId");
									break;
								}
								// The stored row is resumed rather than the intent's JSON copy, so
								// the manager works with the database state.
								DownloadedInfo downloadByDbId = DownloadDataProvider.getInstance(getOuter().context).getDownloadByDbId(downloadInfo.dbId);
								getOuter().downloadManager.resumeDownload(downloadByDbId);
								
								break;
							case DOWNLOAD:
								if (downloadList != null) {
									getOuter().startMultipleDownload(downloadList, groupId);
								} else {
									getOuter().startSingleDownload(downloadInfo);
								}
								break;
							case DELETE:
								// DELETE and DELETE_SILENT differ only in the IsSilent flag passed
								// on in the request.
								getOuter().deleteDownloadsByGroup(downloadList, groupId, false);
								break;
							case DELETE_SILENT:
								getOuter().deleteDownloadsByGroup(downloadList, groupId, true);
								break;
							case REARRANGE:
								if(downloadList == null || downloadList.size() == 0) {
									SdkLog.getLogger().log(Level.WARNING, "Invalid rearrange request. No downloads to rearrange");
									break;
								}
								if(targetPlaylistPosition < 0) {
									SdkLog.getLogger().log(Level.WARNING, "Invalid rearrange request. Position has to be greater than -1");
								}
								SdkLog.getLogger().log(Level.FINE, "Download rearrange request received. Number of downloads: " + downloadList.size(), ": to position: " + targetPlaylistPosition);
	
								// Goes to the queue manager's initialized instance rather than the
								// controller's downloadManager field.
								DownloadQueueManager.getInitializedInstance().rearrangeDownloads(downloadList, targetPlaylistPosition);
								break;
							case INTERRUPT:
								// The flag is stored before interrupting so
								// OnDownloaderInterruptComplete can read it.
								boolean deleteAll = startIntent.getBooleanExtra("__DELETE_ALL_DOWNLOADS", false);
								getOuter().deleteAllOnInterrupt = deleteAll;	
								// Without an initialized queue manager, interruptDownloads
								// rebuilds the queue first and then reports the interrupt itself.
								if(DownloadQueueManager.getInitializedInstance() != null) {
									SdkLog.getLogger().log(Level.FINE, "Interrupting queue manager");
									DownloadQueueManager.getInitializedInstance().interruptDownloader();
								} else {
									SdkLog.getLogger().log(Level.FINE, "Interrupting downloads the long");
									getOuter().interruptDownloads();
								}
							default:
								break;
							}							
						} else if(bundle.containsKey("__DOWNLOAD_SETTINGS_CHANGE")) {
															
							// Hands the cellular setting and current WiFi state to the suspender,
							// which decides whether the queue should be paused or resumed.
							getOuter().queueSuspender.onSettingsChanged(getOuter().useCellularData, 
									DataConnectionManager.hasWiFiConnection(getOuter().context));
						} else {
							SdkLog.getLogger().log(Level.WARNING, "Unknown download action");
						}
					}

				}
			});
		}
	}
	
	/**
	 * A null list is only logged. Items with a blank GroupId take the request's group id and
	 * others keep their own; with groupId g, items with GroupId null and h end up as g and h.
	 */
	private void startMultipleDownload(List<DownloadedInfo> downloadsList, String groupId) {
		if (downloadsList != null) {
			CDLog.getLogger().log(Level.FINE, "DownloadsList to process: " + downloadsList.size());

			for (DownloadedInfo download : downloadsList) {
				// assign groupId to downloads that don't have a group id
				if (download.GroupId == null || download.GroupId.trim().length() == 0) {
					CDLog.getLogger().log(Level.FINEST, "Assigning groupId to download");							
					download.GroupId = groupId;
				}
				startSingleDownload(download);
			}
			CDLog.getLogger().log(Level.FINE, "Processed all downloads in list");
		} else {
			CDLog.getLogger().log(Level.WARNING, "No downloads in list of multi download request");
		}
		
	}

	private void interruptDownloads() {
		SdkLog.getLogger().log(Level.FINE, "Interrupt downloads request received");	

		// Rebuilds the queue from stored rows without starting downloads, then interrupts the
		// instance, then calls the completion handler directly.
		reinitializeQueue(false);
		DownloadQueueManager.getInitializedInstance().interruptDownloader();
		this.OnDownloaderInterruptComplete();

	}
	
	/**
	 * Implemented by the controller's host; every broadcast, notification and queue-empty signal
	 * the controller produces goes through it.
	 */
	public interface IDownloaderView {
		void sendStatusBroadcast(Intent broadcastIntent);		
		void createDownloadingNotificationStatus(DownloadedInfo downloadedInfo, int queueCount);
		void updateDownloadingNotificationStatus(DownloadedInfo downloadInfo);
		void updateDownloadingNotificationQueuedStatus(int queuedItemCount);
		void cancelDownloadingNotification();
		void cancelAllDownloadNotifications();
		void onDownloadQueueEmpty();
		void showDownloadCompleteNotification(DownloadedInfo downloadInfo);		
		void showDownloadErrorNotification(DownloadedInfo downloadInfo);
		void showNetworkConnectionError();

	}
}
