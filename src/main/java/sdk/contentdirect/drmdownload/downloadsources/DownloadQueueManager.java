/*
 * Queues downloads and runs them one at a time. Requests are stored through the queue data
 * provider, and the next item either goes straight to a downloader thread or first passes through
 * an initialization flow when its URL or license is still missing. Downloader events come back
 * through the IDownloader.IListener methods, because each request is given mListener as its
 * delegate. Those methods update state, forward the event to the callback, and call
 * startNextDownload to take the next item. The static currentRequest is the single marker of the
 * item in progress, and startNextDownload refuses to begin another while it is set. The
 * interrupted flag ties interruptDownloader to checkInterruptComplete, which reports completion
 * once no queued, suspended or downloading item is left.
 */
package sdk.contentdirect.drmdownload.downloadsources;

import android.content.Context;
import android.os.Handler;

import com.cd.sdk.lib.interfaces.downloads.IDownloadDataProvider;
import com.cd.sdk.lib.interfaces.downloads.IDownloadQueueDataProvider;
import com.cd.sdk.lib.interfaces.downloads.IDownloader;
import com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.download.DownloaderCompletedResponse;
import com.cd.sdk.lib.models.download.DownloaderErroredResponse;
import com.cd.sdk.lib.models.download.DownloaderPauseRequest;
import com.cd.sdk.lib.models.download.DownloaderPausedResponse;
import com.cd.sdk.lib.models.download.DownloaderStartedResponse;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.enums.Enums.DownloadRearrangeErrorType;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.DeleteDownloadedProductRequest;
import com.cd.sdk.lib.models.requests.PauseDownloadRequest;
import com.cd.sdk.lib.models.requests.RecreateDownloadQueueRequest;
import com.cd.sdk.lib.models.requests.StartDownloadRequest;
import com.cd.sdk.lib.models.responses.DeleteDownloadedProductResponse;
import com.cd.sdk.lib.models.responses.DownloadRearrangeResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

import sdk.contentdirect.common.CommonUtils;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.models.DownloaderRequest;
import sdk.contentdirect.common.utilities.DataConnectionManager;
import sdk.contentdirect.common.utilities.ListUtil;
import sdk.contentdirect.db.DownloadDataProvider;
import sdk.contentdirect.drmdownload.DownloadSdkDependencyProvider;
import sdk.contentdirect.drmdownload.interfaces.IDownloadInitializationFlow;
import sdk.contentdirect.drmdownload.interfaces.IDownloadInitializationFlowFactory;
import sdk.contentdirect.drmdownload.message.DownloadInitializationFlowArgs;

import static com.cd.sdk.lib.models.enums.Enums.CDDLStatus.*;
import static com.cd.sdk.lib.models.enums.Enums.CDDRMDownloadExceptionType.*;
import static sdk.contentdirect.common.utilities.DataConnectionManager.hasDataConnection;
import static sdk.contentdirect.common.utilities.DataConnectionManager.isNetworkAvailable;

public class DownloadQueueManager implements IDownloader.IListener, IMultiDownloadManager
{
	/**
	 * Private, so instances come only from initialize. The two data providers arrive here in the
	 * opposite order from initialize's parameters, so any new call site must keep them matched by
	 * position.
	 */
	private DownloadQueueManager(IMultiDownloadManager.IListener callback, Context context, Handler handler, IDownloadInitializationFlowFactory initializationFlowFactory, IDownloadQueueDataProvider queueDataProvider, IDownloadDataProvider downloadDataProvider)
	{
		this.callback = callback;
		this.mContext = context;
		this.handler = handler;
		this.initializationFlowFactory = initializationFlowFactory;
		this.downloadDataProvider = downloadDataProvider;
		this.queueDataProvider = queueDataProvider;
		// mListener is built from the handler and this instance and is set as the delegate on
		// every DownloaderRequest created here, so events from downloaders and deletes are routed
		// back into this class's listener methods.
		this.mListener = new HandlerMultiDownloaderListener(this.handler, this);
	}
	//region Fields
	public static int sdkVersionInt = CommonUtils.SDK_VERSION_INT;
    public static String sdkVersion = CommonUtils.SDK_VERSION;
	/**
	 * Used by OnDownloadDeleted to test whether the current request's item is among the deleted
	 * ones, matching entries by the comparer rather than by reference.
	 */
	public Comparator<DownloadedInfo> mDownloadInfoDbIdComparer = new DownloadedInfo.DownloadInfoDbIdComparer();
	/**
	 * Holds the flow most recently created by beginDownload. isInitializing matches the dbId in
	 * its args, and pause and delete cancel it through this field.
	 */
	IDownloadInitializationFlow initializationFlow;
	/**
	 * One listener instance is shared by every initialization flow this manager starts.
	 */
	private IDownloadInitializationFlow.IListener initializationListener = new DownloadInitializationFlowListener(this);
	/// <summary>
	/// The downloader callback
	/// </summary>
	IMultiDownloadManager.IListener callback;
	protected Context mContext;
	protected HandlerMultiDownloaderListener mListener;
	/// <summary>
	/// Set when an interrupt was requested and has not completed yet.
	/// </summary>
	private boolean interrupted;
	/**
	 * Static, so the setting is shared by every caller. startNextDownload reads it each time it
	 * picks an item, which means a change takes effect at the next pick.
	 */
	public static boolean mUseCellularData = false;
	private static DownloadQueueManager instance = null;
	/// <summary>
	/// The current request
	/// </summary>
	private static DownloaderRequest currentRequest = null;
	/// <summary>
	/// The handler
	/// </summary>
    final Handler handler;
	private IDownloadQueueDataProvider queueDataProvider;
	private IDownloadDataProvider downloadDataProvider;
	private final IDownloadInitializationFlowFactory initializationFlowFactory;
	//endregion
	/// <summary>
	/// Initializes this instance.
	/// </summary>
	public static IMultiDownloadManager initialize(IMultiDownloadManager.IListener callback, Context context, Handler handler, IDownloadInitializationFlowFactory initializationFlowFactory, IDownloadDataProvider downloadDataProvider, IDownloadQueueDataProvider queueDataProvider)
	{
		// Only the first call's other arguments take effect. Each call's callback replaces the
		// last, so the newest controller hears the queue's events.
		if (instance == null)
		{
			SdkLog.getLogger().log(Level.FINEST, "Instantiating downloader queue");
			// The data providers are passed in constructor order (queue, then download), which
			// differs from the order of initialize's own parameters.
			instance = new DownloadQueueManager(callback, context, handler, initializationFlowFactory, queueDataProvider, downloadDataProvider);
		}
		instance.callback = callback;

		return instance;
	}
	/**
	 * Returns null until initialize has been called at least once.
	 */
	public static IMultiDownloadManager getInitializedInstance()
    {
        return instance;
    }

	/// <summary>
	/// Gets the current download request.
	/// </summary>
	public static DownloaderRequest getCurrentDownloadRequest() {
		return currentRequest;
	}

	/// <summary>
	/// Queues the download.
	/// </summary>
	/// <param name="info">The information.</param>
	private void queueDownload(DownloadedInfo info)
	{
		// Only changes the in-memory object and notifies the callback; nothing is written to
		// storage here, so callers that need the queued status persisted save it themselves, as
		// OnDownloadPaused and rearrangeDownloads do.
		info.DownloadStatus = CDDLStatusDownloadQueued;
		SdkLog.getLogger().log(Level.FINEST, "Downloaded added to queue");
		info.SubStatus = null;
		this.callback.OnDownloadAddedToQueue(info);
	}

	/* (non-Javadoc)
	 * @see com.cd.sdk.lib.interfaces.downloads.IDownloader.IListener#OnDownloadStarted(com.cd.sdk.lib.models.download.DownloaderStartedResponse)
	 */
	@Override
	public void OnDownloadStarted(DownloaderStartedResponse response)
	{
		SdkLog.getLogger().log(Level.FINEST, "Download started");
		this.callback.OnDownloadStarted(response.getDownloadedInfo());
	}
	/* (non-Javadoc)
	 * @see com.cd.sdk.lib.interfaces.downloads.IDownloader.IListener#OnDownloadProgress(com.cd.sdk.lib.models.download.DownloadedInfo)
	 */
	@Override
	public void OnDownloadProgress(DownloadedInfo info)
	{
		SdkLog.getLogger().log(Level.FINEST, "Download progress reported");
		info.SubStatus = null;
		this.callback.OnDownloadProgress(info);
	}
	/* (non-Javadoc)
	 * @see com.cd.sdk.lib.interfaces.downloads.IDownloader.IListener#OnDownloadPaused(com.cd.sdk.lib.models.download.DownloaderPausedResponse)
	 */
	@Override
	public void OnDownloadPaused(DownloaderPausedResponse response)
	{
		DownloadedInfo pausedInfo = response.getDownloadedInfo();
		// Reloads the stored row by dbId through the static DownloadDataProvider instance, so the
		// status written below starts from the saved copy rather than the downloader's object.
		DownloadedInfo savedInfo = DownloadDataProvider.getInstance(this.mContext).getDownloadByDbId(pausedInfo.dbId);
		// Must run before startNextDownload at the end of this method; while currentRequest is
		// set, isDownloadActive is true and startNextDownload would return without starting
		// anything.
		clearCurrentDownload();
		// If the pause was due to the rearrangement, queue the download
		if (response.getToken() instanceof DownloadRearrangeResponse)
		{
			// In the shown code, rearrangeDownloads is the place that pauses with a
			// DownloadRearrangeResponse. Here the item is saved as queued instead of paused, and
			// the rearrange is reported complete only now, after the pause has landed.
			SdkLog.getLogger().log(Level.FINEST, "Download paused for rearrange. Now queuing the download back up.");
			savedInfo.DownloadStatus = CDDLStatusDownloadQueued;
			DownloadDataProvider.getInstance(mContext).updateDownload(savedInfo);
			queueDownload(savedInfo);
			signalDownloadRearrangeComplete((DownloadRearrangeResponse)response.getToken());
		}
		else
		{
			SdkLog.getLogger().log(Level.FINEST, "Download paused");
			savedInfo.SubStatus = null;
			this.callback.OnDownloadPaused(savedInfo);
		}
		// Runs on both branches, so after a rearrange pause the new head of the queue starts.
		// After a user pause, the next queued item starts.
		startNextDownload();
		// A pause issued by interruptDownloader may have stopped the last active item, so the
		// pending interrupt is rechecked here.
		checkInterruptComplete();
	}
	/* (non-Javadoc)
	 * @see com.cd.sdk.lib.interfaces.downloads.IDownloader.IListener#OnDownloadCompleted(com.cd.sdk.lib.models.download.DownloaderCompletedResponse)
	 */
	@Override
	public void OnDownloadCompleted(DownloaderCompletedResponse response)
	{
		DownloadedInfo downloadedInfo = response.getDownloadedInfo();
		// Cleared before the callback and before startNextDownload so the next item can start in
		// the same call.
		clearCurrentDownload();
		SdkLog.getLogger().log(Level.FINEST, "Download completed");
		downloadedInfo.SubStatus = null;
		this.callback.OnDownloadCompleted(downloadedInfo);
		startNextDownload();
	}
	/* (non-Javadoc)
	 * @see com.cd.sdk.lib.interfaces.downloads.IDownloader.IListener#OnDownloadErrored(com.cd.sdk.lib.models.download.DownloaderErroredResponse)
	 */
	@Override
	public void OnDownloadErrored(DownloaderErroredResponse response)
	{
		DownloadedInfo downloadedInfo = response.getDownloadedInfo();
		DRMDownloadException error = response.getError();
		SdkLog.getLogger().log(Level.WARNING, "Download errored: " + (downloadedInfo.ProductName == null ? "null" : downloadedInfo.ProductName));
		downloadedInfo.SubStatus = null;
		// Network, HTTP and cache retrieval errors are treated as temporary: the item is suspended
		// rather than errored, and startNextDownload is not called, so the queue stays stopped
		// until something restarts it. Example: IO_NETWORK_ERROR while downloading gives status
		// Suspended, a stored update, and OnDownloadSuspended on the callback instead of
		// OnDownloadErrored.
		if (error.exceptionType == IO_NETWORK_ERROR || error.exceptionType == IO_HTTP_ERROR || error.exceptionType == CACHE_CONTENT_RETRIEVAL_ERROR)
		{
			clearCurrentDownload();
			// An item that is already suspended is not saved or reported a second time.
			if (downloadedInfo.DownloadStatus != CDDLStatusDownloadSuspended)
			{
				downloadedInfo.DownloadStatus = CDDLStatusDownloadSuspended;
				OnDownloadSuspended(downloadedInfo);
			}
		}
		else
		{
			// Any other error is final for this item. It is marked errored and reported, the
			// marker is cleared, the queue moves on, and a pending interrupt is rechecked.
			downloadedInfo.DownloadStatus = CDDLStatusDownloadErrored;
			this.callback.OnDownloadErrored(downloadedInfo, error);
			clearCurrentDownload();
			startNextDownload();
			checkInterruptComplete();
		}
	}
	/* (non-Javadoc)
	 * @see com.cd.sdk.lib.interfaces.downloads.IDownloader.IListener#OnDownloadDeleted(com.cd.sdk.lib.models.responses.DeleteDownloadedProductResponse)
	 */
	@Override
	public void OnDownloadDeleted(DeleteDownloadedProductResponse response)
	{
		//Clear the current download if the deleted info is the same download that was being held by current request
		if (currentRequest != null && ListUtil.contains(response.DownloadInfo, currentRequest.downloadInfo, mDownloadInfoDbIdComparer))
		{
			// Only cleared when the deleted list contains the current item, so deleting some other
			// row leaves the active download untouched.
			clearCurrentDownload();
		}
		SdkLog.getLogger().log(Level.FINEST, "Download deleted: " + response.DownloadInfo.get(0).dbId);
		this.callback.OnDownloadDeleted(response);
		// If the current item was not cleared above, startNextDownload sees an active download and
		// returns at once.
		startNextDownload();
		// If an interrupt is pending, check whether it has completed
		checkInterruptComplete();
	}

	/// <summary>
	/// Clears the current download.
	/// </summary>
	private static void clearCurrentDownload()
	{
		// Only resets the static marker. It does not stop a downloader thread or an initialization
		// flow that is still running.
		currentRequest = null;
		SdkLog.getLogger().log(Level.INFO, "Clearing current download");
	}

	/// <summary>
	/// Called when the download is suspended.
	/// </summary>
	/// <param name="info">The information.</param>
	@Override
	public void OnDownloadSuspended(DownloadedInfo info)
	{
		info.SubStatus = null;
		SdkLog.getLogger().log(Level.FINEST, "Download suspended: " + info.dbId);
		info.DownloadStatus = CDDLStatusDownloadSuspended;
		// Persists the suspended status through the injected provider before notifying, so the
		// callback sees a state that is already stored.
		this.downloadDataProvider.updateDownload(info);
		this.callback.OnDownloadSuspended(info);
		DownloaderRequest current = DownloadQueueManager.currentRequest;
		// Matched by dbId, so suspending a queued item (as suspendDownloader does when nothing is
		// active) leaves currentRequest alone. Nothing here starts the next item.
		if ((current != null) && current.downloadInfo.dbId.equals(info.dbId))
		{
			clearCurrentDownload();
		}
	}

	/// <summary>
	/// Signal that the downloader has finished all downloads
	/// </summary>
	public void signalDownloadsFinished()
	{
		SdkLog.getLogger().log(Level.FINEST, "DownloadsList finished");
		// startNextDownload calls this whenever the provider has no next item, so the event can
		// fire repeatedly, for example on every startDownloader call with an empty queue.
		this.callback.OnDownloadsFinished();
	}

	/// <summary>
	/// Signals the download rearrange complete.
	/// </summary>
	/// <param name="response">The response.</param>
	public void signalDownloadRearrangeComplete(DownloadRearrangeResponse response)
	{
		SdkLog.getLogger().log(Level.FINEST, "Downloader rearrange complete");
		this.callback.OnDownloadRearrangeComplete(response);
	}

	/* (non-Javadoc)
	 * @see com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager#startDownload(com.cd.sdk.lib.models.requests.StartDownloadRequest)
	 */
	@Override
	public synchronized void startDownload(StartDownloadRequest request)
	{
		try
		{
			// A request counts as a duplicate when any stored download matches all five
			// identifiers passed here. A duplicate is not queued again; only a warning is logged.
			List<DownloadedInfo> existingItems = downloadDataProvider.getDownloads(
					request.downloadInfo.ProductId,
					request.downloadInfo.ExternalId,
					request.downloadInfo.ProductExternalId,
					request.downloadInfo.EntitledPricingPlanId,
					request.downloadInfo.ProductDeliveryCapabilityId);
			if(ListUtil.isNullOrEmpty(existingItems))
			{
				DownloadedInfo downloadedInfo = queueDataProvider.queue(request.downloadInfo);
				// The request's info is replaced by the object the queue provider returns, so
				// later code works with the stored version.
				request.downloadInfo = downloadedInfo;
				queueDownload(downloadedInfo);
			}
			else
			{
				SdkLog.getLogger().log(Level.WARNING, "Trying to start a download which is already in queue.");
			}
		}
		catch (Exception e)
		{
			SdkLog.getLogger().log(Level.SEVERE,"Error adding to queue", e);
		}
		// Runs even after a duplicate or an exception, so the queue is nudged forward on every
		// call.
		startNextDownload();
	}
	@Override
	public void resumeDownload(DownloadedInfo downloadedInfo)
	{
		try
		{
			// The queue provider produces the resumed info, which is then marked queued and
			// announced. Any exception is logged and swallowed, and the next-download check still
			// runs.
			queueDownload(queueDataProvider.resumeDownload(downloadedInfo));
		}
		catch (Exception e)
		{
			SdkLog.getLogger().log(Level.SEVERE,"Error resuming download", e);
		}
		startNextDownload();
	}
	/// <summary>
	/// Interrupts the downloader.
	/// </summary>
	@Override
	public void interruptDownloader()
	{
		SdkLog.getLogger().log(Level.FINE,"Interrupt downloader called");
		//Delete the queued downloads
		SdkLog.getLogger().log(Level.FINE,"Deleting queued downloads");
		// Only items in Queued status are collected. Suspended items are kept, and
		// checkInterruptComplete counts them as active, so the interrupt finishes only once they
		// leave that state.
		List<DownloadedInfo> toDelete = new ArrayList<>();
		for (DownloadedInfo download : this.downloadDataProvider.getAllDownloads())
		{
			if (download.DownloadStatus == CDDLStatusDownloadQueued)
			{
				toDelete.add(download);
			}
		}
		SdkLog.getLogger().log(Level.FINE,"Found downloads to delete: " + (toDelete == null ? "0": Integer.toString(toDelete.size())));
		for (DownloadedInfo download : toDelete)
		{
			DeleteDownloadedProductRequest request = new DeleteDownloadedProductRequest();
			request.DownloadsList = new ArrayList<>();
			request.DownloadsList.add(download);
			// Keeps each delete from starting another queued item while the interrupt is emptying
			// the queue.
			request.StartNextDownload = false;
			this.deleteDownloadedProduct(request);
		}
		SdkLog.getLogger().log(Level.FINE, "Pausing activing downloads");
		//Pause the active download
		if (currentRequest != null)
		{
			// When a downloader is attached, the pause completes later through OnDownloadPaused,
			// which rechecks the interrupt itself.
			SdkLog.getLogger().log(Level.FINE, "Found active download to pause: " + currentRequest.downloadInfo.dbId);
			PauseDownloadRequest pause = new PauseDownloadRequest();
			pause.DownloadedInfoDbId = currentRequest.downloadInfo.dbId;
			this.pauseDownload(pause);
		}
		SdkLog.getLogger().log(Level.FINE,"Delete queue and pausing active downlaods calls made");
		// Set after the deletes and the pause have been issued. The check right below reports
		// completion at once if nothing active remains; otherwise a later pause, delete or error
		// callback completes it.
		this.interrupted = true;
		checkInterruptComplete();
	}

	private void checkInterruptComplete()
	{
		SdkLog.getLogger().log(Level.FINE,"Checking interrupt complete");
		if (!this.interrupted)
		{
			SdkLog.getLogger().log(Level.FINE,"Interrupt not complete");
			return;
		}
		//Check if we have any other downloads that are not in a completed state
		for (DownloadedInfo download : this.downloadDataProvider.getActiveDownloadsOrderedByQueuePosition(true, null))
		{
			// CDDLStatusDownloadStarted is not among these statuses, so an item still in the
			// started state does not hold back completion.
			if (download.DownloadStatus == CDDLStatusDownloadQueued ||
					download.DownloadStatus == CDDLStatusDownloadSuspended ||
					download.DownloadStatus == CDDLStatusDownloading)
			{
				SdkLog.getLogger().log(Level.FINE,"Interrupt not yet complete. DownloadsList with active status still remain");
				return;
			}
		}
		SdkLog.getLogger().log(Level.FINE,"Interrupt complete");
		// The flag is cleared before the callback, so each interrupt is reported complete once.
		this.interrupted = false;
		SdkLog.getLogger().log(Level.FINEST,"Downloader interrupt complete");
		this.callback.OnDownloaderInterruptComplete();
	}
	/// <summary>
	/// Begins another download either by starting a download or starting the download initialization flow
	/// </summary>
	/// <param name="downloadedInfo">The downloaded information.</param>
	private synchronized void beginDownload(DownloadedInfo downloadedInfo)
	{
		// currentRequest is set before any thread starts, so isDownloadActive already returns true
		// during the initialization flow as well as during the download.
		currentRequest = new DownloaderRequest(handler, this, mContext, downloadedInfo, mListener);
		// Example: ContentURL null leads to the flow; a protected item without LicenseAcquired
		// also leads to the flow; an item with a URL that is unprotected or already licensed goes
		// straight to a downloader thread.
		if (!initializationNeeded(downloadedInfo))
		{
			startDownloadThread(currentRequest);
		}
		else // More information is needed to start the download
		{
			SdkLog.getLogger().log(Level.INFO, "Download lacks needed info. Starting download initialization flow...");
			IDownloadInitializationFlow.IListener listener = this.initializationListener;
			// The status is set on the object held by currentRequest, while the flow receives a
			// clone. isInitializing later identifies the flow by the dbId in these args.
			downloadedInfo.DownloadStatus = CDDLStatusDownloadStarted;
			DownloadInitializationFlowArgs args = new DownloadInitializationFlowArgs(mContext, downloadedInfo.clone(), listener);
			initializationFlow = initializationFlowFactory.create(args);
			// The flow runs on its own thread and reports back through initializationListener. An
			// uncaught exception on that thread is only logged.
			Thread thread = new Thread(initializationFlow);
			thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
			{
				@Override
				public final void uncaughtException(Thread thread, Throwable ex)
				{
					SdkLog.getLogger().log(Level.SEVERE, "Uncaught exception on another thread when initializing download", ex);
				}
			});
			thread.start();
		}
	}
	/// <summary>
	/// Actual thread that downloads the files
	/// </summary>
	/// <param name="currentRequest">The current request.</param>
	final void startDownloadThread(DownloaderRequest currentRequest)
	{
		SdkLog.getLogger().log(Level.FINE,"Beginning download thread: " + currentRequest.downloadInfo.dbId);
		// The downloader is created from the request itself and gets the request's context, info
		// and delegate.
		IDownloader downloader = DownloadSdkDependencyProvider.getInstance(currentRequest.context).getDownloaderFactory().create(currentRequest);
		currentRequest.downloadInfo.DownloadStatus = CDDLStatusDownloadStarted;
		// Reported synchronously, before the thread starts, so the callback hears about the start
		// before any progress event from the downloader.
		this.callback.OnDownloadStarted(currentRequest.downloadInfo);
		final Thread thread = new Thread(downloader);
		thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public final void uncaughtException(Thread thread, Throwable ex)
			{
				SdkLog.getLogger().log(Level.SEVERE, "Uncaught exception on downloader thread", ex);
			}
		});
		thread.start();
	}
	/// <summary>
	/// Called to determine if more information is needed to start the download
	/// </summary>
	/// <param name="downloadedInfo">The downloaded information.</param>
	/// <returns>Boolean indicating needing more information</returns>
	public boolean initializationNeeded(DownloadedInfo downloadedInfo)
	{
		// True when there is no content URL, or when the content is protected and no license has
		// been acquired yet.
		return downloadedInfo.ContentURL == null || (downloadedInfo.IsContentProtected && !downloadedInfo.LicenseAcquired);
	}

	private synchronized void startNextDownload()
	{
		// Single-slot guard: while any item is active, no second download starts.
		if (isDownloadActive())
		{
			SdkLog.getLogger().log(Level.WARNING, "checkAndStartNextDownload called but downloads already running");
			return;
		}
		SdkLog.getLogger().log(Level.FINE,"Starting next download");
		// A null result means the queue is empty and is reported as all downloads finished.
		DownloadedInfo downloadedInfo = this.queueDataProvider.getNextDownload();
		if (downloadedInfo != null)
		{
			SdkLog.getLogger().log(Level.INFO, "Found active download in status: " + downloadedInfo.DownloadStatus);
		}
		if (downloadedInfo == null)// Finished with downloads
		{
			SdkLog.getLogger().log(Level.FINE, "No download found to start.");
			signalDownloadsFinished();
		}
		else if (isNetworkAvailable(mContext) && (DataConnectionManager.hasWiFiConnection(mContext) || !hasDataConnection(mContext) || mUseCellularData))
		{
			// Starts only when a network is available and one of these holds: WiFi is connected,
			// hasDataConnection is false, or cellular use is allowed. Example: network up with
			// only a data connection and mUseCellularData false leads to suspendDownloader; with
			// the flag true, the item begins.
			SdkLog.getLogger().log(Level.FINE,"Found a Download candidate to start, calling Begin download...:" + downloadedInfo.dbId);
			beginDownload(downloadedInfo);
		}
		else
		{
			SdkLog.getLogger().log(Level.FINE,"No internet connection available. Suspending downloads.");
			// With no current request, suspendDownloader suspends the next item if it is queued.
			this.suspendDownloader();
		}
	}
	@Override
	public synchronized boolean pauseDownload(final PauseDownloadRequest request) {

		SdkLog.getLogger().log(Level.FINE, "Attempting pause request ");
		// Only the current item can be paused, matched by dbId. Any other dbId, or no active
		// request, returns false and changes nothing.
		if (currentRequest == null
				|| currentRequest.downloadInfo == null
				|| !currentRequest.downloadInfo.dbId.equals(request.DownloadedInfoDbId)) {
			return false;
		}
		SdkLog.getLogger().log(Level.FINE, "Pausing download for " + currentRequest.downloadInfo);
		// The delegate is reset so the downloader's pause event returns through mListener to
		// OnDownloadPaused.
		currentRequest.delegate = mListener;
		// With a downloader attached, the pause is asynchronous, and the cleanup happens in
		// OnDownloadPaused.
		if (currentRequest.Downloader != null) {
			currentRequest.Downloader.pauseDownload();
		} else {
			// Without a downloader (for example while the initialization flow runs), the pause
			// finishes inline. Because startNextDownload runs before the callback here, the next
			// item's start event can reach the callback before this paused event.
			DownloadedInfo pausedInfo = currentRequest.downloadInfo;
			pausedInfo.DownloadStatus = CDDLStatusDownloadPaused;
			if (isInitializing(pausedInfo))
			{
				this.initializationFlow.cancel();
			}
			this.downloadDataProvider.updateDownload(pausedInfo);
			clearCurrentDownload();
			startNextDownload();
			this.callback.OnDownloadPaused(pausedInfo);
		}
		SdkLog.getLogger().log(Level.FINE, "Pause request succesful.");
		return true;
	}

	/* (non-Javadoc)
	 * @see com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager#deleteDownloadedProduct(com.cd.sdk.lib.models.requests.DeleteDownloadedProductRequest)
	 */
	@Override
	public synchronized void deleteDownloadedProduct(DeleteDownloadedProductRequest request)
	{
		DeleteDownloadedProductResponse response = new DeleteDownloadedProductResponse();
		// An empty or null list returns at once: no callback, and no next download even when
		// StartNextDownload is set.
		if (request.DownloadsList == null || request.DownloadsList.size() <= 0)
		{
			SdkLog.getLogger().log(Level.WARNING, "No downloads found in download delete request");
			return;
		}
		int size = request.DownloadsList.size();
		SdkLog.getLogger().log(Level.INFO,"Deleting. Number of downlaods in request: " + size);
		//Delete all that are not current
		List<DownloaderRequest> othersToCheck = new ArrayList<>();
		for (DownloadedInfo line : request.DownloadsList)
		{
			// Entries without a dbId are skipped with a warning; the remaining entries are still
			// processed.
			if (line == null || line.dbId == null)
			{
				SdkLog.getLogger().log(Level.WARNING, "DownloadedInfo on deleteRequest doesn't contain dbId");
				continue;
			}
			// Remove the downloaded product if it is in queue but not downloading
			if (currentRequest != null &&
					Objects.equals(currentRequest.downloadInfo.dbId, line.dbId))
			{
				// A current item that is downloading or initializing is deferred to the second
				// pass, which cancels its flow and removes its stored row. A current item that is
				// neither only has its files deleted.
				if (currentRequest.isDownloading() || isInitializing(currentRequest.downloadInfo))
				{
					othersToCheck.add(currentRequest);
				}
				else
				{
					SdkLog.getLogger().log(Level.FINE,"Removing a non downloading download: DbId: " + currentRequest.downloadInfo.dbId);
					deleteFromStorage(currentRequest);
					response.ItemsRemovedFromQueue = true;
				}
			}
			else
			{
				SdkLog.getLogger().log(Level.INFO,"Deleting item that is not in queue");
				// Without a content URL there is nothing on disk, so the item is reported deleted
				// straight away with zeroed sizes. The response's list is replaced for each such
				// item, so each event carries only that one entry.
				if (line.ContentURL == null)
				{
					response.ItemsRemovedFromQueue = true;
					response.DownloadInfo = new ArrayList<>();
					response.DownloadInfo.add(line);
					line.DownloadStatus = CDDLStatusDownloadDeleted;
					line.FileSizeDownloadedBytes = 0L;
					line.FileSizeTotalBytes = 0L;
					line.IsReadyToPlay = false;
					this.mListener.OnDownloadDeleted(response);
				}
				else
				{
					// Items with a URL get a throwaway request, so deleteFromStorage can build a
					// downloader for them.
					DownloaderRequest r = new DownloaderRequest(this.handler, this, mContext, line, mListener);
					deleteFromStorage(r);
				}
			}
		}
		// Second pass for active items. Besides the storage delete, each one's stored row is
		// removed here through the data provider.
		if (othersToCheck.size() > 0)// Delete the items that are downloading or initializing
		{
			SdkLog.getLogger().log(Level.INFO,"Found initializing/downloading items. Attempting delete");
			for (DownloaderRequest r : othersToCheck)
			{
				// Only the flow recorded in initializationFlow can be cancelled, and only when its
				// dbId matches this item.
				if (isInitializing(r.downloadInfo))
				{
					SdkLog.getLogger().log(Level.INFO,"Canceling initialization flow for dbId: " + r.downloadInfo.dbId);
					this.initializationFlow.cancel();
				}
				SdkLog.getLogger().log(Level.FINE,"Removing a downloading/initializing download: DbId: " + r.downloadInfo.dbId);
				deleteFromStorage(r);
				this.downloadDataProvider.deleteDownload(r.downloadInfo);
				response.ItemsRemovedFromQueue = true;
			}
		}
		// interruptDownloader sets this to false so deletes do not start new items during an
		// interrupt.
		if (request.StartNextDownload)
		{
			startNextDownload();
		}
	}
	/// <summary>
	/// Deletes from storage.
	/// </summary>
	/// <param name="downloaderRequest">The downloader request.</param>
	/// <returns>True if a delete request was issued to the downloader.</returns>
	private boolean deleteFromStorage(DownloaderRequest downloaderRequest)
	{
		try
		{
			SdkLog.getLogger().log(Level.INFO,"Deleting entire download from storage: dbId: " + downloaderRequest.downloadInfo.dbId.toString());
			downloaderRequest.delegate = mListener;
			// With no content URL nothing has been written, so this returns false without creating
			// a downloader or touching files.
			if (downloaderRequest.downloadInfo.ContentURL == null)
			{
				SdkLog.getLogger().log(Level.INFO, "No content url, download initialization flow pending, nothing to delete from storage");
				return false;
			}
			// Reuses the downloader already attached to the request; otherwise one is created from
			// the factory only to perform the delete.
			IDownloader downloader = downloaderRequest.Downloader;
			if (downloader == null)
			{
				downloader = (IDownloader)DownloadSdkDependencyProvider.getInstance(mContext).getDownloaderFactory().create(downloaderRequest);
			}
			downloader.deleteDownload();
			SdkLog.getLogger().log(Level.INFO,"Issued delete request to downloader");
			// Delete Caption Folder
			if (downloaderRequest.downloadInfo.ClosedCaptionFilePath != null)
			{
				SdkLog.getLogger().log(Level.INFO,"Captions folder found. Starting process to delete captions folder");

				File file = new File(downloaderRequest.downloadInfo.ClosedCaptionFilePath);
				SdkLog.getLogger().log(Level.FINE,"Attempting to delete CC file " + file.getAbsolutePath());
				// The boolean result of the caption file delete is only logged; failure does not
				// change this method's result.
				boolean captionFileDeleted = file.delete();
				SdkLog.getLogger().log(Level.FINE,"Closed captions deleted: " + captionFileDeleted);

			}
			SdkLog.getLogger().log(Level.FINE,"Finished deleting ");
			return true;
		}
		catch (Exception e)
		{
			// Any exception ends with false. The callers in this class ignore the return value.
			SdkLog.getLogger().log(Level.SEVERE,"Error deleting file from storage", e);
			return false;
		}
	}
	/// <summary>
	/// Determines whether the initialization flow is running for the specified download.
	/// </summary>
	/// <param name="downloadedInfo">The downloaded information.</param>
	/// <returns>
	///   <c>true</c> if the download is being initialized; otherwise, <c>false</c>.
	/// </returns>
	private boolean isInitializing(DownloadedInfo downloadedInfo)
	{
		// False when no flow has ever been created. Objects.equals lets a null dbId on either side
		// compare without throwing.
		return this.initializationFlow != null &&
				Objects.equals(this.initializationFlow.getArgs().getDownloadedInfo().dbId, downloadedInfo.dbId);
	}

	/* (non-Javadoc)
	 * @see com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager#initializeDownloader(com.cd.sdk.lib.models.requests.RecreateDownloadQueueRequest)
	 */
	@Override
	public synchronized void initializeDownloader(RecreateDownloadQueueRequest request)
	{
		SdkLog.getLogger().log(Level.FINE,"Initializing downloader");
		// The queue provider rebuilds the queue, and every item it returns is re-announced as
		// added before the next-download check runs.
		List<DownloadedInfo> updatedInfos = this.queueDataProvider.initialize();
		if (updatedInfos != null && updatedInfos.size() > 0)
		{
			for (DownloadedInfo updatedInfo : updatedInfos)
			{
				this.callback.OnDownloadAddedToQueue(updatedInfo);
			}
		}
		startNextDownload();
	}

	/* (non-Javadoc)
	 * @see com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager#getQueueSize()
	 */
	@Override
	public synchronized int getQueueSize()
	{
		// Counts through the queue provider, unlike getQueuedItemCount below, which counts only
		// items in the Queued status.
		return this.queueDataProvider.getActiveDownloadCount();
	}

	/* (non-Javadoc)
	 * @see com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager#getQueuedItemCount()
	 */
	@Override
	public synchronized int getQueuedItemCount()
	{
		// The stored items waiting in the queue; started, downloading and suspended ones don't count.
		int count = 0;
		for (DownloadedInfo download : this.downloadDataProvider.getActiveDownloadsOrderedByQueuePosition(true, null))
		{
			if (download.DownloadStatus == CDDLStatusDownloadQueued)
			{
				count++;
			}
		}
		return count;
	}

	/* (non-Javadoc)
	 * @see com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager#isDownloadActive()
	 */
	@Override
	public synchronized Boolean isDownloadActive()
	{
		// Returns a boxed Boolean. It is true from beginDownload until clearCurrentDownload, which
		// covers initialization as well as downloading.
		return currentRequest != null;
	}

	/* (non-Javadoc)
	 * @see com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager#startDownloader()
	 */
	@Override
	public synchronized void startDownloader()
	{
		startNextDownload();
	}

	/* (non-Javadoc)
	 * @see com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager#suspendDownloader()
	 */
	@Override
	public synchronized boolean suspendDownloader()
	{
		SdkLog.getLogger().log(Level.FINE,"Suspending downloader");
		boolean suspended = false;
		// If current download is active we suspend it
		if (currentRequest != null)
		{
			// The status is set on the in-memory info first, so OnDownloadSuspended below stores
			// it and reports it as suspended.
			SdkLog.getLogger().log(Level.FINE,"Suspending download for :" + currentRequest.downloadInfo.dbId);
			currentRequest.downloadInfo.DownloadStatus = CDDLStatusDownloadSuspended;
			if (currentRequest.Downloader != null)
			{
				// The pause carries no token, so OnDownloadPaused does not treat it as a
				// rearrange.
				DownloaderPauseRequest request = new DownloaderPauseRequest(null, true);
				currentRequest.Downloader.pauseDownload(request);
			}
			OnDownloadSuspended(currentRequest.downloadInfo);
			suspended = true;
		}
		// we don't have any active download, we try suspending the next item in queue
		if (!suspended)
		{
			// With nothing active, only a next item that is in the Queued status is suspended. Any
			// other status leaves the queue unchanged, and the method returns false.
			DownloadedInfo nextDownload = this.queueDataProvider.getNextDownload();
			if (nextDownload != null)
			{
				if (nextDownload.DownloadStatus == CDDLStatusDownloadQueued)
				{
					SdkLog.getLogger().log(Level.FINE,"Suspending queued download for :" + nextDownload.dbId);
					nextDownload.DownloadStatus = CDDLStatusDownloadSuspended;
					OnDownloadSuspended(nextDownload);
					suspended = true;
				}
			}
		}
		return suspended;
	}

	/* (non-Javadoc)
	 * @see com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager#setUseCellularData(boolean)
	 */
	@Override
	public void setUseCellularData(boolean useCellularData)
	{
		// Writes the static flag; a download already running is not affected, because the flag is
		// read only when startNextDownload picks an item.
		mUseCellularData = useCellularData;
	}
	/// <summary>
	///     Rearranges the downloads.
	///     Should make sure that only the product download info items that are not completed, in queue, or suspended are in the rearrangeList.
	///     Otherwise the results are not as expected.
	/// </summary>
	/// <param name="rearrangeList">List of items that should be rearranged into new position. Should not have items that have already completed.</param>
	/// <param name="index">The 0 index position that the selected items should be put into.</param>
	@Override
	public synchronized void rearrangeDownloads(List<DownloadedInfo> rearrangeList, int index)
	{
		// Invalid requests still produce a rearrange-complete event, carrying an InvalidRequest
		// response, so callers always get a reply.
		if (ListUtil.isNullOrEmpty(rearrangeList))
		{
			SdkLog.getLogger().log(Level.WARNING, "No downloads in rearrange request");
			notifyInvalidRearrangeRequest();
			return;
		}
		// Only a negative index is rejected here; the upper bound is not checked in this method.
		if (index < 0)
		{
			SdkLog.getLogger().log(Level.WARNING, "Invalid position in rearrange request");
			notifyInvalidRearrangeRequest();
			return;
		}
		// The head of the queue is read before and after the rearrange so a change at the top can
		// be detected.
		DownloadedInfo previousDownload = queueDataProvider.getNextDownload();
		DownloadRearrangeResponse response = queueDataProvider.rearrange(rearrangeList, index);
		DownloadedInfo newFirst = queueDataProvider.getNextDownload();
		//Check if the item at top is changed.
		if (currentRequest != null && !Objects.equals(newFirst.dbId, currentRequest.downloadInfo.dbId) && currentRequest.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloading)
		{
			// The active download no longer heads the queue, so it is paused with the rearrange
			// response as its token. Completion is reported later in OnDownloadPaused, which
			// requeues it and starts the new head. Only an item in the Downloading status is
			// paused this way.
			SdkLog.getLogger().log(Level.INFO, "After rearrange need to start another download. Sending pause request.");
			DownloaderPauseRequest pauseRequest = new DownloaderPauseRequest(response, false);
			currentRequest.Downloader.pauseDownload(pauseRequest);
			return;
		}
		//Queue the previous download, because it is being pushed down the line. DB changes made in suspend download operations
		if (previousDownload.DownloadStatus == CDDLStatusDownloadSuspended && !Objects.equals(previousDownload.dbId, newFirst.dbId))
		{
			// Keeps the suspended state on the head of the queue. Example: A was suspended at the
			// top and B is moved to index 0, so A is stored and announced as queued and B is
			// suspended.
			SdkLog.getLogger().log(Level.INFO,"Previous download was suspended. Now another download needs to be suspended.");
			SdkLog.getLogger().log(Level.FINE,"Queuing download: " + previousDownload.dbId);
			DownloadedInfo toSave = downloadDataProvider.getDownloadByDbId(previousDownload.dbId);
			toSave.DownloadStatus = CDDLStatusDownloadQueued;
			downloadDataProvider.updateDownload(toSave);
			queueDownload(previousDownload);
			OnDownloadSuspended(newFirst);
		}
		signalDownloadRearrangeComplete(response);
	}

	public void notifyInvalidRearrangeRequest()
	{
		// Reports a failed rearrange carrying the InvalidRequest error type through the normal
		// completion callback.
		signalDownloadRearrangeComplete(new DownloadRearrangeResponse(false, DownloadRearrangeErrorType.InvalidRequest));
	}
}
