package com.evtetec.data.analytics.network;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Looper;

import com.evtetec.data.analytics.common.CTOConstants;
import com.evtetec.data.analytics.config.CTOConfig;
import com.evtetec.data.analytics.objects.RecordProperties;
import com.evtetec.data.analytics.objects.RequestBody;
import com.evtetec.data.analytics.objects.SessionProperties;
import com.evtetec.data.analytics.util.CTODatabaseUtil;
import com.evtetec.data.analytics.util.CTOUtils;
import com.google.gson.Gson;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

/**
 * Each instance handles one send pass. Build it only through startSendingData; sendData closes its
 * HTTP client at the end.
 */
public class CTOConnectionManager {

	// we need to keep static session UUID so we don't generate a new session for every send
	// (we generate it so it's never null)
	private String staticSession = CTOUtils.generateUUID();
	private HttpClient httpClient;
	private HttpPost request;
	private Context context;
	private RequestBody requestBody;
	private Set<Long> purgedEvents;

	private CTOConfig ctoConfig;

    /**
     * Static, so it is built once per process from the first config used. Later changes to
     * inProduction or to the keys do not change it.
     */
    private static String authHeaderValue;
    private String endPoint;

	private boolean flushAllRecords;
	/**
	 * Read once at construction. It is the baseline for both the send count and the allPurged
	 * check.
	 */
	private final int sendingRecordCount;
	
    public static HttpClient getHttpClient(Context context) {
        return AndroidHttpClient.newInstance("CTOAnalytics Android HttpClient", context);
    }
    
	// Sends only when Context, CTOConfig, and RequestBody are all set; must not run on the main thread
	public static int startSendingData(Context context, CTOConfig ctoConfig, RequestBody requestBody,
			boolean flushAllRecords) {
		// The HTTP calls below block, so callers must run this on a worker thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new RuntimeException("CTOConnectionManager.startSendingData() should be running on another thread");
		}
		
		if (context != null && ctoConfig != null && requestBody != null) {
			return (new CTOConnectionManager(context, ctoConfig, requestBody, flushAllRecords)).sendData();
		}
		
		CTOUtils.logError("context, ctoConfig or requestBody cannot be null");		
		// Returns -1 without creating an HTTP client.
		return -1;
	}

	private CTOConnectionManager(Context context, CTOConfig ctoConfig, RequestBody requestBody, boolean flushAllRecords) {
		this.context = context;
		this.ctoConfig = ctoConfig;
		this.requestBody = requestBody;
		this.flushAllRecords = flushAllRecords;
		this.httpClient = getHttpClient(context);
		
		// how many events do we actually have in the DB
		// in sendData()/sendEvent() below, we might have events discarded by the server 
		this.sendingRecordCount = CTODatabaseUtil.getAnalyticsRecordCount();
	}

	// Get authorisation header
	private String getAuthHeaderValue() {
		// Production credentials are used unless inProduction is false.
		if (authHeaderValue == null) {
			String apiKey = ctoConfig.getProductionApiKey();
			String apiSecret = ctoConfig.getProductionApiSecret();
			
			if (!ctoConfig.getInProduction()) {
				apiKey = ctoConfig.getDevelopmentApiKey();
				apiSecret = ctoConfig.getDevelopmentApiSecret();
			}
			
			authHeaderValue = "FD " + apiKey + ":"
					+ apiSecret;
		}
		
		return authHeaderValue;
	}

	// Get the API endpoint that was set or the production or QA ones 
	private String getAPIEndpoint() {
		if (endPoint == null) {
			endPoint = ctoConfig.getApiHost();
	
			// try to be proactive and check if we have api host value already in endpoint
			if (endPoint == null || endPoint.length() <= 10) {
				// A host of 10 characters or fewer counts as unset and is replaced by the built-in
				// endpoint.
				endPoint = getEndpoint(ctoConfig.getInProduction());
			}			
		}
		
		return endPoint;
	}
	
	// Close open/default httpClient
	private void closeHttpClient() {
		// Only an AndroidHttpClient is closed.
		if (httpClient!=null && httpClient instanceof AndroidHttpClient) {
			((AndroidHttpClient)httpClient).close();
		}
	}
	
	// Send data to server
	private int sendData() {
		// Stays -1 if an exception or error is caught below.
		int result = -1;
		int responseStatus = HttpStatus.SC_OK;
		String endPoint = getAPIEndpoint();
		
		try {
			request = new HttpPost(endPoint);
			// We expect backend to accept JSON content-type
			request.setHeader("Content-Type", "application/json");
			request.setHeader("Authorization", getAuthHeaderValue());

			CTOUtils.logDebug("BatchSize:" + ctoConfig.getMinBatchSize() + " FlushAt:"
					+ ctoConfig.getFlushAtEventCount() + " API:" + endPoint);
			
			// initially we have not purged any events on the server
			purgedEvents = new HashSet<Long>();			

			// When offline, the status becomes -1. That status is not acceptable, so handleQueuing
			// runs.
			if (CTOUtils.getInternetStatus(context) > 0) {
				int count;
				
				if (flushAllRecords) {
					// explicit call to flush queue
					count = sendingRecordCount;
				} else {
					// only send whole multiples of the batch size
					
					// what ideally should be the batch size
					int multiplyWith = Math.max(ctoConfig.getFlushAtEventCount(), ctoConfig.getMinBatchSize());
					// Only whole multiples are sent. With flushAt 5, minBatch 3 and 17 records,
					// multiplyWith is 5 and count is 15; the other 2 wait.
					int trimmedCount = sendingRecordCount/multiplyWith;
					count = multiplyWith*trimmedCount;
				}
				
				CTOUtils.logDebug("Sending data:::::: handled events: " + count);
				responseStatus = sendEvent(ctoConfig.getMaxBatchSize(), count);
				
				if (!purgedEvents.isEmpty()) {
					CTOUtils.logDebug("Purged events by 400 or 413 error code:::::: " + purgedEvents);
				}
			} else {
				responseStatus = -1;
			}

			// did the number of events in the DB go down
			int numberOfRecords = CTODatabaseUtil.getAnalyticsRecordCount();
			// True only if the record count dropped. Starting from zero records, it stays false
			// and queuing runs.
			boolean allPurged = sendingRecordCount>0?sendingRecordCount>numberOfRecords:false;

			// queue if no events were removed or we had an issue with servicing
			if (!allPurged || !httpResponseAcceptable(responseStatus)) {
				CTODatabaseUtil.handleQueuing(context, ctoConfig);
			}

			CTOUtils.logDebug("CTOAnalytics Service Stopped.");
			result = responseStatus;
		} catch (Exception e) {
			CTOUtils.logError("e: " + e.getMessage());
		} catch (Error e) {
			if (e instanceof OutOfMemoryError) {
				CTOUtils.logError("OutOfMemoryError in too many thread being created");
			} else {
				CTOUtils.logError("Error: " + e.getMessage());
			}
		}
		
		// Runs after either catch, so the client is closed on every non-throwing path.
		closeHttpClient();

		return result;
	}

	@SuppressWarnings("rawtypes")
	private int sendEvent(int maxBatchSize, int dataSizeForThis) {
		int responseStatus = HttpStatus.SC_OK;
		int numSent = 0;
		List<RecordProperties> events = null;
		List<Long> uniqueIDsList = null;
		// upper limit for a single batch
		maxBatchSize = Math.min(maxBatchSize, CTOConstants.SENDING_MAX_BATCH_SIZE);

		Set<Entry<Long, RecordProperties>> records = CTODatabaseUtil.getAllAnalyticsRecords();
		Entry recordEntry = null;
		int numberOfRecord;
		Iterator iterator = null;
		HttpResponse response;

		try {
			// With max 10 and 20 records handled, two requests of 10 are sent.
			maxBatchSize = Math.min(maxBatchSize, dataSizeForThis);
			CTOUtils.logDebug("maxBatchSize: " + maxBatchSize + "  dataSizeForThis: " + dataSizeForThis);

			events = new ArrayList<RecordProperties>();
			Gson gson = new Gson();
			while (checkSendDataToServer(records, numSent, dataSizeForThis, responseStatus)) {				
				uniqueIDsList = new ArrayList<Long>();

				iterator = records.iterator();
				numberOfRecord = 0;
				while (iterator.hasNext()) {
					recordEntry = (Entry) iterator.next();
					// The entry past the limit has already been read but is not added, so it stays
					// in the database.
					if (++numberOfRecord > Math.min(maxBatchSize, dataSizeForThis - numSent)) {
						break;
					}
					
					RecordProperties record = (RecordProperties) recordEntry.getValue();
					// Overwritten on every attempt, so it reflects the latest send.
					record.getEvent().setLogTimestamp(System.currentTimeMillis());
					events.add(record);
					uniqueIDsList.add((Long) recordEntry.getKey());
				}

				requestBody.setEventProperties(events);
				SessionProperties sessionProperties = new SessionProperties();
				sessionProperties.setId(staticSession);
				sessionProperties.setLocale("en_US");

				requestBody.setSessionProperties(sessionProperties);
				String data = gson.toJson(requestBody);

				CTOUtils.logDebug("JSON Data:" + data);
				request.setEntity(new StringEntity(data, HTTP.UTF_8));
				response = httpClient.execute(request);
				responseStatus = response.getStatusLine().getStatusCode();
				if (httpResponseAcceptable(responseStatus)) {
					CTOUtils.logDebug("Response of Sending Log Events: " + responseStatus);
					numSent += uniqueIDsList.size();
					CTODatabaseUtil.deleteRecords(uniqueIDsList, context);
					// Reloaded after deletion so the next batch starts from records that are still
					// stored.
					records = CTODatabaseUtil.getAllAnalyticsRecords();
					// Cleared only on success. On failure the loop condition ends sending.
					events.clear();
				} else {
					// the loop condition fails on this status, so sending stops after the entity is consumed
					CTOUtils.logDebug("Error Sending Log Events: " + responseStatus + " " + response.getStatusLine().getReasonPhrase());
				}

				HttpEntity entity = response.getEntity();
				if (entity != null){
					// Consuming the entity frees the connection for the next execute on the same
					// client.
					entity.consumeContent();
				}
			}
		} catch (Exception e1) {
			// A request that got no answer is a failed send, not the last batch's accepted status.
			responseStatus = -1;
			if (e1 instanceof UnknownHostException) {
				CTOUtils.updateConnectivityStatus(context);
			}
			CTOUtils.logError("Error sending events to server: " + e1.getMessage());
		} catch (OutOfMemoryError e) {
			// Halves the batch, for example 10 becomes 5, and retries with the current record
			// count as the data size.
			int memorySafeBatchSize = maxBatchSize/2;
			CTOUtils.logError("OutOfMemoryError sending events to server: trying to send events again with batchSize: "+ Math.ceil(memorySafeBatchSize));

			// At a batch size of 1 there is no retry, and the status keeps its last value.
			if (maxBatchSize > 1) {
				// free up some memory first
				CTOUtils.freeMemory();
				
				// send recursively with the new memory safe batch size
				responseStatus = sendEvent(memorySafeBatchSize, records.size());
			}
		}

		// handle 400/413 responses from the server
		if (responseStatus == HttpStatus.SC_BAD_REQUEST || responseStatus == HttpStatus.SC_REQUEST_TOO_LONG) {
			// The handler receives the unsent count and the IDs of the batch that failed.
			responseStatus = badRequestHandler(maxBatchSize, dataSizeForThis - numSent, uniqueIDsList);
		}

		CTOUtils.logDebug("maxBatchSize: " + maxBatchSize + "  dataSizeForThis: " + dataSizeForThis + " completed");		
		return responseStatus;
	}

	/*
	 * Recursive handler for the BAD_REQUEST(400) and PAYLOAD_TOO_LARGE(413) HTTP response codes
	 * All the steps are tracked:
	 * - batchSize/numberOfEvents is tracked along with the unique IDs.
	 * What is the halfSize batchSize and the leftSize numberOfEvents
	 * - if the leftSize batch still fails then recursively repeat the process as below:
	 * - > if more than one event repeat the halfSize split again
	 * - > if only one event delete it from the database/purge it
	 * - ReAttempt sending any other events left after a "good" purge
	 */
	private int badRequestHandler(int batchSize, int numberOfEvents, List<Long> uniqueIdsSent) {
		// Returns 200 when there is a single event and no IDs, because nothing was sent.
		int responseStatus = HttpStatus.SC_OK;
		
		// 400/413 error happened if we reached this function
		if (numberOfEvents > 1) {
			// send left branch
			int batchSizeLeft = batchSize/2;
			// Never below 1.
			batchSizeLeft = batchSizeLeft > 1 ? batchSizeLeft : 1;
			int numberOfEventsLeft = numberOfEvents/2;
			
			CTOUtils.logDebug("Trying to send events on LEFT branch with batchSize: " 
						+ batchSizeLeft + " dataSize: " + numberOfEventsLeft);
			responseStatus = sendEvent(batchSizeLeft, numberOfEventsLeft);
			
			// no error on the left branch - send right branch if any left
			if (httpResponseAcceptable(responseStatus)) {
				// send right branch
				int numberOfEventsRight = numberOfEvents - numberOfEventsLeft;
				if (numberOfEventsRight > 0) {
					// With 8 events at batch 8, the left branch sends 4 at batch 4, then the right
					// branch sends 4 at batch max(8-4, 4) = 4.
					int batchSizeRight = Math.max(numberOfEvents - batchSizeLeft, batchSizeLeft);
					batchSizeRight = Math.max(batchSizeRight, 1);
					
					CTOUtils.logDebug("Trying to send events on RIGHT branch with batchSize: " 
							+ batchSizeRight + " dataSize: " + numberOfEventsRight);
					responseStatus = sendEvent(batchSizeRight, numberOfEventsRight);
				}
			}
		} else if (uniqueIdsSent != null) {
			// start purging the big or bad ones
			CTODatabaseUtil.deleteRecords(uniqueIdsSent, context);
			// A lone failing batch is deleted and recorded in purgedEvents, so the sendData log
			// shows which records were lost.
			numberOfEvents = numberOfEvents - uniqueIdsSent.size();
			
			// save for tracking how many and which ones were lost
			purgedEvents.addAll(uniqueIdsSent);
			
			CTOUtils.logDebug("Purge: " + uniqueIdsSent);
			
			// let's continue sending the rest of the events (if any left) that were not part of the original
			if (numberOfEvents > 0) {
				responseStatus = sendEvent(numberOfEvents, numberOfEvents);
			}
		}
		
		return responseStatus;
	}

	// check if there is any more data on the queue or shall we try sending it right away on the next invocation
	private boolean checkSendDataToServer(Set<Entry<Long, RecordProperties>> events, int numberOfEventsSent,
			int dataSizeForThis, int responseStatus) {

		// nothing to check - return
		if (events == null) {
			return false;
		}

		// no more events to be sent - return
		if (events.size() <= 0) {
			// Checks run in order: no records, then a failed status, then a reached count. Only
			// after these is minBatchSize unboxed.
			return false;
		}

		// we have an error sending events - return
		if (!httpResponseAcceptable(responseStatus)) {
			return false;
		}

		// no more events left to be sent
		if (numberOfEventsSent >= dataSizeForThis) {
			return false;
		}

		// keep sending only while at least the minimum batch size is queued, unless flushing all records
		return events.size() >= ctoConfig.getMinBatchSize() || flushAllRecords;
	}

	public static String getEndpoint(boolean inProduction) {
		return inProduction ? "https://api.analytics.example/datatech/cto/v3/mobile/"
				: "https://qa.api.analytics.example/datatech/cto/v3/mobile";
	}

	public static boolean httpResponseAcceptable(int responseCode) {
		// Only 200 and 202 count as success; any other 2xx code is treated as a failure.
		return responseCode == HttpStatus.SC_OK || responseCode == HttpStatus.SC_ACCEPTED;
	}
}
