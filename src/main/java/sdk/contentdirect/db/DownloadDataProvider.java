/*
 * Gives the SDK one shared store of DownloadedInfo records. Each method builds a request object,
 * either query filters or a PersistAccessRequest wrapping one item, and passes it to a
 * ProductStoreClient bound to the application context. Every operation comes as a pair. The
 * synchronous method is synchronized on the instance, logs store failures and returns null or
 * nothing. The Async method returns at once and forwards the outcome to the caller's
 * IDownloadOperationDelegate, converted by createDownloadDataProviderResponse or
 * createDownloadDataProviderException. Some operations also record splits on one shared
 * TimingLogger.
 */
package sdk.contentdirect.db;

import android.content.Context;
import android.util.TimingLogger;

import com.cd.sdk.lib.interfaces.downloads.IDownloadDataProvider;
import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.db.message.PersistAccessRequest;
import sdk.contentdirect.db.message.RetrieveActiveDownloadsOrderedByQueuePositionRequest;
import sdk.contentdirect.db.message.RetrieveDownloadedInfoByIdRequest;
import sdk.contentdirect.db.message.RetrieveDownloadsRequest;
import sdk.contentdirect.db.message.RetrieveInactiveDownloadsOrderedByDbIdAscendingRequest;
import sdk.contentdirect.db.orm.PersistAccessResponse;
import sdk.contentdirect.productstore.ProductStoreClient;
import sdk.contentdirect.productstore.ProductStoreException;
import sdk.contentdirect.productstore.delegates.ProductStoreClientDelegate;

public class DownloadDataProvider implements IDownloadDataProvider
{
	protected Context mContext;
	protected Comparator<DownloadedInfo> mDownloadInfoDbComparer;

	private static DownloadDataProvider instance;
	/**
	 * Shared by every timed operation, including the Async methods that hold no instance lock;
	 * splits pile up across calls under the single label given here.
	 */
	private TimingLogger timingLogger;
	/**
	 * Every read and write in this class goes through this one client, built once from the
	 * application context.
	 */
	private ProductStoreClient productStoreClient;

	/**
	 * Keeps the application context, which lives as long as the process, rather than the context
	 * passed in; a null context throws here.
	 */
	protected DownloadDataProvider(Context context)
	{
		mDownloadInfoDbComparer = new DownloadedInfo.DownloadInfoDbIdComparer();

		mContext = context.getApplicationContext();
		productStoreClient = new ProductStoreClient(mContext);

		timingLogger = new TimingLogger(CDLog.makeLogTag(DownloadDataProvider.class), "db op");
	}

	/**
	 * Only the first call's context is used; later calls get the existing instance whatever
	 * context they pass.
	 */
	public static synchronized DownloadDataProvider getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new DownloadDataProvider(context);
		}

		return instance;
	}

	/**
	 * Locks the logger itself rather than the instance, because the Async methods add splits
	 * without holding the instance lock.
	 */
	private void addTimingSplit(String splitLabel)
	{
		synchronized (timingLogger)
		{
			timingLogger.addSplit(splitLabel);
		}
	}

	/**
	 * android.util.TimingLogger writes the splits only when its tag is enabled for verbose
	 * logging.
	 */
	private void dumpTimingLog()
	{
		synchronized (timingLogger)
		{
			timingLogger.dumpToLog();
		}
	}

	/**
	 * With ascender true the lowest QueuePosition comes first, with false the highest, and
	 * maxResults becomes MaxNumberOfDownloads. DownloadQueueDataProvider passes 1 to read only the
	 * head or the tail of the queue, and null when it wants the whole active list. On a store
	 * failure the exception is logged, null is returned and the timing dump is skipped.
	 */
	public synchronized List<DownloadedInfo> getActiveDownloadsOrderedByQueuePosition(boolean ascender, Long maxResults)
	{
		try
		{
			addTimingSplit("getActiveDownloadsOrderedByQueuePosition");

			RetrieveActiveDownloadsOrderedByQueuePositionRequest query = new RetrieveActiveDownloadsOrderedByQueuePositionRequest(mContext);
			query.MaxNumberOfDownloads = maxResults;
			query.QueuePositionAscendingOrderBy = ascender;

			PersistAccessResponse<DownloadedInfo> response = productStoreClient.RetrieveDownloads(query);

			dumpTimingLog();

			// itemList is handed back just as the store filled it, with no null check or copy
			// here.
			return response.itemList;
		}
		catch (ProductStoreException exc)
		{
			SdkLog.getLogger().log(Level.SEVERE, "Error retrieving downloads", exc);
			return null;
		}
	}

	/**
	 * Returns as soon as the request has been passed to RetrieveDownloadsAsync; the caller sees
	 * the result only through the delegate.
	 */
	public void getActiveDownloadsOrderedByQueuePositionAsync(final boolean ascender, final Long maxResults, final IDownloadOperationDelegate delegate)
	{
		addTimingSplit("getActiveDownloadsOrderedByQueuePosition");

		RetrieveActiveDownloadsOrderedByQueuePositionRequest query = new RetrieveActiveDownloadsOrderedByQueuePositionRequest(mContext);
		query.MaxNumberOfDownloads = maxResults;
		query.QueuePositionAscendingOrderBy = ascender;

		productStoreClient.RetrieveDownloadsAsync(query, new ProductStoreClientDelegate<DownloadedInfo>() {
			@Override
			public final void OnRequestSuccessful(PersistAccessResponse<DownloadedInfo> response) {
				delegate.OnDownloadOperationComplete(response.createDownloadDataProviderResponse());
			}
			@Override
			public final void OnRequestError(ProductStoreException exc) {
				delegate.OnDownloadOperationError(exc.createDownloadDataProviderException());
			}
		});

		// Runs right after dispatch rather than when the delegate fires, so the dump does not wait
		// for the query's outcome.
		dumpTimingLog();
	}

	/**
	 * Follows the same pattern as the active query, but with no ordering flag, only the
	 * MaxNumberOfDownloads cap; a store failure returns null.
	 */
	public synchronized List<DownloadedInfo> getInActiveDownloads(Long maxResults)
	{
		try
		{
			addTimingSplit("getInActiveDownloadsOrderedByDbIdAscending");

			RetrieveInactiveDownloadsOrderedByDbIdAscendingRequest query = new RetrieveInactiveDownloadsOrderedByDbIdAscendingRequest(mContext);
			query.MaxNumberOfDownloads = maxResults;

			PersistAccessResponse<DownloadedInfo> response = productStoreClient.RetrieveDownloads(query);

			dumpTimingLog();

			return response.itemList;
		}
		catch (ProductStoreException exc)
		{
			SdkLog.getLogger().log(Level.SEVERE, "Error retrieving downloads", exc);
			return null;
		}
	}

	/**
	 * Async twin of getInActiveDownloads: the split is added before dispatch and the dump follows
	 * immediately.
	 */
	public void getInActiveDownloadsAsync(final Long maxResults, final IDownloadOperationDelegate delegate)
	{
		addTimingSplit("getInActiveDownloadsOrderedByDbIdAscending");

		RetrieveInactiveDownloadsOrderedByDbIdAscendingRequest query = new RetrieveInactiveDownloadsOrderedByDbIdAscendingRequest(mContext);
		query.MaxNumberOfDownloads = maxResults;

		productStoreClient.RetrieveDownloadsAsync(query, new ProductStoreClientDelegate<DownloadedInfo>() {
			@Override
			public final void OnRequestSuccessful(PersistAccessResponse<DownloadedInfo> response) {
				delegate.OnDownloadOperationComplete(response.createDownloadDataProviderResponse());
			}
			@Override
			public final void OnRequestError(ProductStoreException exc) {
				delegate.OnDownloadOperationError(exc.createDownloadDataProviderException());
			}
		});

		dumpTimingLog();
	}

	/**
	 * list stays null when the store throws, so callers get null rather than an empty list; only
	 * ProductStoreException is caught here.
	 */
	public synchronized List<DownloadedInfo> getAllDownloads()
	{
		List<DownloadedInfo> list = null;
		RetrieveDownloadsRequest request = new RetrieveDownloadsRequest(mContext);

		try
		{
			addTimingSplit("getAllDownloads");

			list = productStoreClient.RetrieveDownloads(request).itemList;

			dumpTimingLog();
		}
		catch (ProductStoreException exc)
		{
			SdkLog.getLogger().log(Level.SEVERE, "Error retrieving downloads", exc);
		}

		return list;
	}

	public void getAllDownloadsAsync(final IDownloadOperationDelegate delegate)
	{
		RetrieveDownloadsRequest request = new RetrieveDownloadsRequest(mContext);
		productStoreClient.RetrieveDownloadsAsync(request, new ProductStoreClientDelegate<DownloadedInfo>() {
			@Override
			public final void OnRequestSuccessful(PersistAccessResponse<DownloadedInfo> response) {
				delegate.OnDownloadOperationComplete(response.createDownloadDataProviderResponse());
			}
			@Override
			public final void OnRequestError(ProductStoreException exc) {
				delegate.OnDownloadOperationError(exc.createDownloadDataProviderException());
			}
		});

		// No split is added for this call, so the dump shows only splits left by earlier timed
		// operations.
		dumpTimingLog();
	}

	/**
	 * Wraps the single id in a one-element DbIds list and keeps only the first item returned. The
	 * result is null when the response or its list is null or the list is empty, and also on any
	 * exception, because this catch is wider than the ones in the list queries.
	 */
	public synchronized DownloadedInfo getDownloadByDbId(int dbId)
	{
		DownloadedInfo downloadInfo = null;
		try
		{
			RetrieveDownloadedInfoByIdRequest idFetch = new RetrieveDownloadedInfoByIdRequest(mContext);
			idFetch.DbIds = new ArrayList<Integer>(1);
			idFetch.DbIds.add(dbId);

			PersistAccessResponse<DownloadedInfo> response = productStoreClient.RetrieveDownloads(idFetch);

			if (response != null && response.itemList != null && !response.itemList.isEmpty())
			{
				downloadInfo = response.itemList.get(0);
			}
		}
		catch (Exception exc)
		{
			SdkLog.getLogger().log(Level.SEVERE, "retrieveDownloadedInfo: Exception: ", exc);
		}

		return downloadInfo;
	}

	/**
	 * The delegate receives the whole converted response; nothing here picks the first item or
	 * checks for an empty result.
	 */
	public void getDownloadByDbIdAsync(int dbId, final IDownloadOperationDelegate delegate)
	{
		RetrieveDownloadedInfoByIdRequest idFetch = new RetrieveDownloadedInfoByIdRequest(mContext);
		idFetch.DbIds = new ArrayList<Integer>(1);
		idFetch.DbIds.add(dbId);

		productStoreClient.RetrieveDownloadsAsync(idFetch, new ProductStoreClientDelegate<DownloadedInfo>() {
			@Override
			public final void OnRequestSuccessful(PersistAccessResponse<DownloadedInfo> response) {
				delegate.OnDownloadOperationComplete(response.createDownloadDataProviderResponse());
			}
			@Override
			public final void OnRequestError(ProductStoreException exc) {
				delegate.OnDownloadOperationError(exc.createDownloadDataProviderException());
			}
		});
	}

	/**
	 * Failures are only logged and the caller gets no signal; DownloadQueueDataProvider carries on
	 * after each call whatever happened.
	 */
	public synchronized void updateDownload(DownloadedInfo info)
	{
		try
		{
			PersistAccessRequest<DownloadedInfo> persistRequest = new PersistAccessRequest<DownloadedInfo>(DownloadedInfo.class);
			persistRequest.item = info;

			productStoreClient.UpdateDownloadedInfo(persistRequest);
		}
		catch (Exception exc)
		{
			SdkLog.getLogger().log(Level.SEVERE, "updateDownloadedInfo: Exception: ", exc);
		}
	}

	/**
	 * Sends the same one-item PersistAccessRequest as updateDownload, but errors go to the
	 * delegate instead of the log.
	 */
	public void updateDownloadAsync(DownloadedInfo info, final IDownloadOperationDelegate delegate)
	{
		PersistAccessRequest<DownloadedInfo> persistRequest = new PersistAccessRequest<DownloadedInfo>(DownloadedInfo.class);
		persistRequest.item = info;

		productStoreClient.UpdateDownloadedInfoAsync(persistRequest, new ProductStoreClientDelegate<DownloadedInfo>() {
			@Override
			public final void OnRequestSuccessful(PersistAccessResponse<DownloadedInfo> response) {
				delegate.OnDownloadOperationComplete(response.createDownloadDataProviderResponse());
			}
			@Override
			public final void OnRequestError(ProductStoreException exc) {
				delegate.OnDownloadOperationError(exc.createDownloadDataProviderException());
			}
		});
	}

	/**
	 * Returns response.item, the record as the store hands it back after saving, which
	 * DownloadQueueDataProvider.queue then uses in place of its argument. Any exception yields
	 * null, including a null info failing at toString in the first log line.
	 */
	public synchronized DownloadedInfo persistDownload(DownloadedInfo info)
	{
		DownloadedInfo result = null;

		try
		{
			SdkLog.getLogger().log(Level.FINEST, "Created download info for download request... info:" + info.toString());

			PersistAccessRequest<DownloadedInfo> request = new PersistAccessRequest<DownloadedInfo>(DownloadedInfo.class);
			request.item = info;

			addTimingSplit("persistDownload");

			PersistAccessResponse<DownloadedInfo> response = productStoreClient.PersistDownloadedInfo(request);

			result = response.item;

			dumpTimingLog();
		}
		catch (Exception exc)
		{
			SdkLog.getLogger().log(Level.SEVERE, "Failed to create download info for download request... error:", exc);
		}

		return result;
	}

	/**
	 * Unlike persistDownload, info.toString runs outside any try, so a null info throws to the
	 * caller before anything is sent.
	 */
	public void persistDownloadAsync(DownloadedInfo info, final IDownloadOperationDelegate delegate)
	{
		SdkLog.getLogger().log(Level.FINEST, "Created download info for download request... info:" + info.toString());

		PersistAccessRequest<DownloadedInfo> request = new PersistAccessRequest<DownloadedInfo>(DownloadedInfo.class);
		request.item = info;

		addTimingSplit("persistDownload");

		productStoreClient.PersistDownloadedInfoAsync(request, new ProductStoreClientDelegate<DownloadedInfo>() {
			@Override
			public final void OnRequestSuccessful(PersistAccessResponse<DownloadedInfo> response) {
				delegate.OnDownloadOperationComplete(response.createDownloadDataProviderResponse());
			}
			@Override
			public final void OnRequestError(ProductStoreException exc) {
				delegate.OnDownloadOperationError(exc.createDownloadDataProviderException());
			}
		});

		dumpTimingLog();
	}

	/**
	 * Exceptions are logged and swallowed; the INFO line is written only when RemoveDownloadedInfo
	 * returns normally.
	 */
	public synchronized void deleteDownload(DownloadedInfo info)
	{
		try
		{
			PersistAccessRequest<DownloadedInfo> request = new PersistAccessRequest<DownloadedInfo>(DownloadedInfo.class);
			request.item = info;

			productStoreClient.RemoveDownloadedInfo(request);

			SdkLog.getLogger().log(Level.INFO, "Deleted download info for download request... ");
		}
		catch (Exception exc)
		{
			SdkLog.getLogger().log(Level.SEVERE, "Failed to delete download info for download request... error:", exc);
		}
	}

	/**
	 * Errors reach the delegate through createDownloadDataProviderException; nothing is logged
	 * here.
	 */
	public void deleteDownloadAsync(DownloadedInfo info, final IDownloadOperationDelegate delegate)
	{
		PersistAccessRequest<DownloadedInfo> request = new PersistAccessRequest<DownloadedInfo>(DownloadedInfo.class);
		request.item = info;

		productStoreClient.RemoveDownloadedInfoAsync(request, new ProductStoreClientDelegate<DownloadedInfo>() {
			@Override
			public final void OnRequestSuccessful(PersistAccessResponse<DownloadedInfo> response) {
				delegate.OnDownloadOperationComplete(response.createDownloadDataProviderResponse());
			}
			@Override
			public final void OnRequestError(ProductStoreException exc) {
				delegate.OnDownloadOperationError(exc.createDownloadDataProviderException());
			}
		});
	}

	/**
	 * Filters by GroupId only and records no timing split; a store failure yields null.
	 */
	public synchronized List<DownloadedInfo> getDownloadsByGroupId(String groupId)
	{
		List<DownloadedInfo> list = null;
		RetrieveDownloadsRequest request = new RetrieveDownloadsRequest(mContext);
		request.GroupId = groupId;

		try
		{
			list = productStoreClient.RetrieveDownloads(request).itemList;
		}
		catch (ProductStoreException exc)
		{
			SdkLog.getLogger().log(Level.SEVERE, "Error retrieving downloads", exc);
		}

		return list;
	}

	public void getDownloadsByGroupIdAsync(String groupId, final IDownloadOperationDelegate delegate)
	{
		RetrieveDownloadsRequest request = new RetrieveDownloadsRequest(mContext);
		request.GroupId = groupId;

		productStoreClient.RetrieveDownloadsAsync(request, new ProductStoreClientDelegate<DownloadedInfo>() {
			@Override
			public final void OnRequestSuccessful(PersistAccessResponse<DownloadedInfo> response) {
				delegate.OnDownloadOperationComplete(response.createDownloadDataProviderResponse());
			}
			@Override
			public final void OnRequestError(ProductStoreException exc) {
				delegate.OnDownloadOperationError(exc.createDownloadDataProviderException());
			}
		});
	}

	/**
	 * All five filters are copied onto the request as given, nulls included, and a store failure
	 * yields null.
	 */
	public synchronized List<DownloadedInfo> getDownloads(Integer productId, String externalId, String productExternalId, Integer entitledPricingPlanId, Integer productDeliveryCapabilityId)
	{
		List<DownloadedInfo> list = null;

		RetrieveDownloadsRequest request = new RetrieveDownloadsRequest(mContext);
		request.ProductId = productId;
		request.ExternalId = externalId;
		request.ProductExternalId = productExternalId;
		request.EntitledPricingPlanId = entitledPricingPlanId;
		request.ProductDeliveryCapabilityId = productDeliveryCapabilityId;

		try
		{
			list = productStoreClient.RetrieveDownloads(request).itemList;
		}
		catch (ProductStoreException exc)
		{
			SdkLog.getLogger().log(Level.SEVERE, "Error retrieving downloads", exc);
		}

		return list;
	}

	/**
	 * Uses the same filters as getDownloads, with the result or error passed to the delegate.
	 */
	public void getDownloadsAsync(Integer productId, String externalId, String productExternalId, Integer entitledPricingPlanId, Integer productDeliveryCapabilityId, final IDownloadOperationDelegate delegate)
	{
		RetrieveDownloadsRequest request = new RetrieveDownloadsRequest(mContext);
		request.ProductId = productId;
		request.ExternalId = externalId;
		request.ProductExternalId = productExternalId;
		request.EntitledPricingPlanId = entitledPricingPlanId;
		request.ProductDeliveryCapabilityId = productDeliveryCapabilityId;

		productStoreClient.RetrieveDownloadsAsync(request, new ProductStoreClientDelegate<DownloadedInfo>() {
			@Override
			public final void OnRequestSuccessful(PersistAccessResponse<DownloadedInfo> response) {
				delegate.OnDownloadOperationComplete(response.createDownloadDataProviderResponse());
			}
			@Override
			public final void OnRequestError(ProductStoreException exc) {
				delegate.OnDownloadOperationError(exc.createDownloadDataProviderException());
			}
		});
	}
}
