/*
 * Deletes stored download item rows for one download id or, when the id is null, for each id found
 * in the item table that has no matching record in the download table. processRequest rebuilds
 * requestQueue from that choice, and processQueue then passes each queued id to deleteAllChunks,
 * which calls chunkDelete repeatedly until it removes nothing. Exceptions are logged and not
 * rethrown, so a caller gets no signal that a deletion failed.
 */
package sdk.contentdirect.db.helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.LogExecutionTime;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.utilities.ListUtil;
import sdk.contentdirect.db.tables.DashDownloadTable;
import sdk.contentdirect.db.tables.DashOnDemandDownloadItemTable;

public class DeleteDownloadItemsProcessor
{
	/**
	 * Cleared at the start of every processRequest, so it only ever holds the ids of the latest
	 * call; getRequestQueueSize reads it afterwards.
	 */
	private List<Integer> requestQueue = new ArrayList<Integer>();
	private final Integer downloadId;
	private final Context appContext;

	/**
	 * A null context is rejected, but a null id is accepted and switches processRequest to the
	 * orphan scan.
	 */
	public DeleteDownloadItemsProcessor(Context context, Integer id) {
		if (context == null)
			throw new IllegalArgumentException("context is null");

		this.appContext = context.getApplicationContext();
		this.downloadId = id;
	}

	public void processRequest() {
		SdkLog.getLogger().log(Level.INFO, "Starting Processor  for ID = " + downloadId);
		try{
			if(downloadId != null){
				requestQueue.clear();
				requestQueue.add(downloadId);
				SdkLog.getLogger().log(Level.INFO, "Request added to queue for " + downloadId);
			}else {
				requestQueue.clear();
				// Null id: queue every item-table id that no download record claims.
				requestQueue.addAll(retrieveAllIDsToDelete());
			}

			// An empty queue means nothing is deleted and processQueue is never entered.
			if (ListUtil.isNotNullOrEmpty(requestQueue)) {
				SdkLog.getLogger().log(Level.FINE, "execution starts");
				processQueue();
			}

		} catch(Exception ex) {
			SdkLog.getLogger().log(Level.SEVERE, ex.getMessage());
		}
	}

	public List<Integer> retrieveAllIDsToDelete(){
		List<Integer> recordToDeletList = new ArrayList<Integer>();
		List<Integer> recordDownloadList = DashDownloadTable.retrieveAllRecordIds(appContext);
		List<Integer> resourceDownloadList = DashOnDemandDownloadItemTable.retrieveDistinctDashDownloadIds(appContext);

		recordToDeletList.addAll(findRecordToDelete(recordDownloadList, resourceDownloadList));
		SdkLog.getLogger().log(Level.INFO, "returning  recordToDeletList  " + recordToDeletList.toString());
		return recordToDeletList;
	}

	/**
	 * Returns the ids in resourceDwList that are absent from recodDwList, so with no records at
	 * all every resource id is returned. For records [1, 2] and resources [2, 3] the result is
	 * [3]; for records [] and resources [4] it is [4]; an empty or null resource list gives [].
	 * Each lookup is a linear contains on the record list.
	 */
	public List<Integer> findRecordToDelete(List<Integer> recodDwList, List<Integer> resourceDwList){
		List<Integer> recordToDeletList = new ArrayList<Integer>();
		if(ListUtil.isNullOrEmpty(recodDwList) && ListUtil.isNotNullOrEmpty(resourceDwList)){
			recordToDeletList.addAll(resourceDwList);
		}else if(ListUtil.isNotNullOrEmpty(recodDwList) && ListUtil.isNotNullOrEmpty(resourceDwList)){
			for (Integer i : resourceDwList) {
				if(!recodDwList.contains(i)){
					recordToDeletList.add(i);
					SdkLog.getLogger().log(Level.INFO, i + " id tracked as in consistent state");
				}
			}
		}
		SdkLog.getLogger().log(Level.INFO, "findRecordToDelete return with " + recordToDeletList.toString());
		return recordToDeletList;
	}

	private void processQueue() {
		try {
			// The try wraps the whole loop, so an exception on one id skips every id after it in
			// the queue.
			for (int i = 0; i < requestQueue.size(); i++) {
				LogExecutionTime logExecTime = new LogExecutionTime();
				logExecTime.begin();
				deleteAllChunks(requestQueue.get(i));
				logExecTime.log(Level.INFO, " Total time taken to delete content of ID " + requestQueue.get(i));
			}
		}catch(Exception e){
			SdkLog.getLogger().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	// Deletes chunk by chunk until nothing is left for the given download
	private void deleteAllChunks(int refId) {
		// Stops once chunkDelete returns zero or less; an exception from it propagates to
		// processQueue.
		boolean notCompleted = true;
		while(notCompleted)
			notCompleted = (DashOnDemandDownloadItemTable.chunkDelete(appContext, refId)>0)?true:false;
	}

	/**
	 * Reflects the queue built by the most recent processRequest, or 0 before any call.
	 */
	public int getRequestQueueSize() {
		return requestQueue.size();
	}
}
