/*
 * Receives download status broadcasts and passes each one on to the rest of the app as a singleton
 * whose registries are all static and shared. getInstance creates the instance and registers one
 * broadcast receiver on the application context, while unregisterDownloadStatusReceiver removes it
 * and empties both listener registries. Most events follow the same order: first DownloadManager's
 * record is updated, then the listeners registered for that product id are called in registration
 * order, then global receivers for some states, then analytics. Errors are counted per product so
 * that a failing download is retried automatically a limited number of times before listeners hear
 * about it.
 */
package com.evtetec.disneylife.managers;

import android.content.IntentFilter;

import com.cd.sdk.lib.models.responses.DownloadRearrangeResponse;
import com.evtetec.disneylife.managers.analytics.CTOManager;
import com.evtetec.disneylife.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import sdk.contentdirect.common.message.DownloadStatusBroadcastMessage;
import sdk.contentdirect.common.message.DownloadStatusBroadcastReceiver;

public class DownloadEventManager implements DownloadStatusBroadcastReceiver.IListener {

    private static final String TAG = "DownloadEventManager";
    private static DownloadEventManager instance;
    private static HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    private static DownloadStatusBroadcastReceiver downloadStatusBroadcastReceiver;
    /**
     * Maps a product external id to its listeners; a list is created on first registration, and
     * removeDownloadEventReceiver drops the key once its list becomes empty.
     */
    private static HashMap<String, ArrayList<DownloadStatusBroadcastReceiver.IListener>> downloadReceivers =   new HashMap<>();
    /**
     * Counts automatic retries per product id; it is set back to 0 when the product completes or
     * when its retries run out.
     */
    private static HashMap<String, Integer> downloadErrors = new HashMap<>();
    private static ArrayList<IDownloadsGlobalEventReceiver> globalDownloadReceivers =   new ArrayList<>();

    /**
     * Holds the last product whose start was sent to analytics, so consecutive OnDownloadStarted
     * events for the same product are tracked once, while a different product in between causes
     * the next start to be tracked again.
     */
    String _prevCoreId = null;

    private DownloadEventManager(){}

    /**
     * Calls init on every call, which does no harm because both steps inside init check for null
     * first.
     */
    public static DownloadEventManager getInstance()
    {
        init();

        return instance;
    }

    /**
     * Registering the same receiver twice for one id has no effect because of the contains check,
     * so each listener is called at most once per event.
     */
    public void registerDownloadEventReceiver(String productExternalId, DownloadStatusBroadcastReceiver.IListener receiver ) {
        if(!downloadReceivers.containsKey(productExternalId)) {
            downloadReceivers.put(productExternalId, new ArrayList<DownloadStatusBroadcastReceiver.IListener>());
        }
        if(!downloadReceivers.get(productExternalId).contains(receiver)) {
            downloadReceivers.get(productExternalId).add(receiver);
        }
    }

    /**
     * Does nothing for an id that has no registrations.
     */
    public void removeDownloadEventReceiver(String productExternalId, DownloadStatusBroadcastReceiver.IListener receiver ) {
        if(downloadReceivers.containsKey(productExternalId)) {
            downloadReceivers.get(productExternalId).remove(receiver);
            if(downloadReceivers.get(productExternalId).size() == 0) {
                downloadReceivers.remove(productExternalId);
            }
        }
    }

    /**
     * Has no duplicate check, so a receiver added twice gets every global event twice;
     * ArrayList.remove in removeGlobalDownloadEventReceiver takes out only one of the copies.
     */
    public void registerGlobalDownloadEventReceiver(IDownloadsGlobalEventReceiver receiver ) {
        globalDownloadReceivers.add(receiver);
    }

    public static void removeGlobalDownloadEventReceiver(IDownloadsGlobalEventReceiver receiver ) {
        if(globalDownloadReceivers.contains(receiver)) {
            globalDownloadReceivers.remove(receiver);
        }
    }

    /**
     * Queue, start and pause events pass true here and all other events pass false; the flag is
     * handed to DownloadManager unchanged.
     */
    private void updateDownload(DownloadStatusBroadcastMessage message, boolean discardUpdate) {

        DownloadManager.getInstance().updateDownload(message, discardUpdate);
    }

    @Override
    public void OnDownloadAddedToQueue(DownloadStatusBroadcastMessage message) {
        Log.d(TAG, "OnDownloadAddedToQueue " +message.getProductExternalId());

        updateDownload(message, true);

        if(downloadReceivers.containsKey(message.getProductExternalId())) {
            ArrayList<DownloadStatusBroadcastReceiver.IListener> receivers =   downloadReceivers.get(message.getProductExternalId());

            for (int i = 0; i < receivers.size(); i++) {
                receivers.get(i).OnDownloadAddedToQueue(message);
            }
        }

        // Global receivers only ever see AddedToQueue, Started, Completed, Errored and Deleted;
        // progress, pause, suspend and interrupt events reach per-product listeners only.
        triggerGlobalDownloadEvent(message, DownloadEventState.AddedToQueue);
    }

    @Override
    public void OnDownloadStarted(DownloadStatusBroadcastMessage message) {
        Log.d(TAG, "OnDownloadStarted " +message.getProductExternalId());

        updateDownload(message, true);

        if(downloadReceivers.containsKey(message.getProductExternalId())) {
            ArrayList<DownloadStatusBroadcastReceiver.IListener> receivers =   downloadReceivers.get(message.getProductExternalId());

            for (int i = 0; i < receivers.size(); i++) {
                receivers.get(i).OnDownloadStarted(message);
            }
        }

        // Track a start of a new download
        String coreId = message.getProductExternalId();
        // Compares against the previous id, so only a change of product triggers
        // trackDownloadStart.
        if (!coreId.equals(_prevCoreId)) {
            _prevCoreId = coreId;

            horizonApp.getAnalyticsManager().trackDownloadStart(message, coreId);
        }

        triggerGlobalDownloadEvent(message, DownloadEventState.Started);
    }

    @Override
    public void OnDownloadProgress(DownloadStatusBroadcastMessage message) {

        // Progress events are not logged and not sent to global receivers; they go to CTOManager
        // instead.
        updateDownload(message, false);

        if(downloadReceivers.containsKey(message.getProductExternalId())) {
            ArrayList<DownloadStatusBroadcastReceiver.IListener> receivers =   downloadReceivers.get(message.getProductExternalId());

            for (int i = 0; i < receivers.size(); i++) {
                receivers.get(i).OnDownloadProgress(message);
            }
        }

        CTOManager.getInstance().trackDownloadProgress(message);
    }

    @Override
    public void OnDownloadPaused(DownloadStatusBroadcastMessage message) {
        Log.d(TAG, "OnDownloadPaused " +message.getProductExternalId());

        updateDownload(message, true);

        if(downloadReceivers.containsKey(message.getProductExternalId())) {
            ArrayList<DownloadStatusBroadcastReceiver.IListener> receivers =   downloadReceivers.get(message.getProductExternalId());

            for (int i = 0; i < receivers.size(); i++) {
                receivers.get(i).OnDownloadPaused(message);
            }
        }

        CTOManager.getInstance().trackDownloadPause(message);
    }

    @Override
    public void OnDownloadCompleted(DownloadStatusBroadcastMessage message) {
        Log.d(TAG, "OnDownloadCompleted " +message.getProductExternalId());

        updateDownload(message, false);

        // Resets the retry budget. A later error for this product then climbs 0→1→2 and retries
        // twice before the third error is reported.
        downloadErrors.put(message.getProductExternalId(), 0);

        if(downloadReceivers.containsKey(message.getProductExternalId())) {
            ArrayList<DownloadStatusBroadcastReceiver.IListener> receivers =   downloadReceivers.get(message.getProductExternalId());

            for (int i = 0; i < receivers.size(); i++) {
                receivers.get(i).OnDownloadCompleted(message);
            }
        }
        triggerGlobalDownloadEvent(message, DownloadEventState.Completed);

        horizonApp.getAnalyticsManager().trackDownloadComplete(message);

        if(message.getProductExternalId() != null) {
            ContentData downloadItem = DownloadManager.getInstance().getContentManager(message.getProductExternalId());
            if (downloadItem != null && downloadItem.baseItemModel != null) {
                horizonApp.getAnalyticsManager().logData("Download complete");
                horizonApp.getAnalyticsManager().trackEndUserFlowDownloadItem(downloadItem.baseItemModel);
            }
        }

        // A book waiting on this download opens here. The flag is cleared before the reader opens,
        // so a repeated completion for the same id does not open it again.
        if (BookManager.getInstance().openBookAfterDownload && BookManager.getInstance().contentData.getId().equals(message.getProductExternalId())) {
            DownloadManager.getInstance().resumeAllDownloads();
            BookManager.getInstance().openBookAfterDownload = false;
            BookManager.getInstance().openBookReader(BookManager.getInstance().contentData);
        }
    }

    @Override
    public void OnDownloadErrored(DownloadStatusBroadcastMessage message) {

        Log.d(TAG, "OnDownloadErrored " +message.getProductExternalId());

        // When offline, the download is paused and the method returns without counting the error,
        // updating DownloadManager or notifying anyone.
        if (!ConnectionManager.isOnline()) {
            DownloadManager.getInstance().pauseDownload(message.getProductExternalId());
            return;
        }

        boolean retriesExhausted = false;

        if (downloadErrors.containsKey(message.getProductExternalId())) {
            // get already tried times count for productExternalId
            int count = downloadErrors.get(message.getProductExternalId());
            // Example with no prior entry: the first error stores 1 and retries, the second error
            // raises it to 2 and retries, and the third sees 2 and is treated as exhausted.
            if (count < 2) {
                // update count + 1 for productExternalId
                downloadErrors.put(message.getProductExternalId(),count + 1);
            } else {
                retriesExhausted = true;
            }
        } else {
            // put productExternalId and update count for productExternalId
            downloadErrors.put(message.getProductExternalId(),1);
        }

        if (!retriesExhausted) {
            ContentData downloadItem = DownloadManager.getInstance().getContentManager(message.getProductExternalId());
            // A retry happens only when DownloadManager still holds ContentData for the id. If it
            // holds none, the error falls through and is reported even though retries remain.
            if (downloadItem != null) {
                Log.d(TAG, "retry download " +message.getProductExternalId());
                DownloadManager.getInstance().refreshSessionAndDownload(downloadItem.baseItemModel);
                return;
            }
        } else {
            // reset download error counter
            if (downloadErrors.containsKey(message.getProductExternalId())) {
                // Sets the count back to 0, so the next error for this product starts a new round
                // of two retries.
                downloadErrors.put(message.getProductExternalId(), 0);
            }
        }

        // Reached only when retries are exhausted or no ContentData exists. Only then do
        // listeners, global receivers and analytics learn of the failure.
        updateDownload(message, false);

        if(downloadReceivers.containsKey(message.getProductExternalId())) {
            ArrayList<DownloadStatusBroadcastReceiver.IListener> receivers =   downloadReceivers.get(message.getProductExternalId());

            for (int i = 0; i < receivers.size(); i++) {
                receivers.get(i).OnDownloadErrored(message);
            }
        }

        triggerGlobalDownloadEvent(message, DownloadEventState.Errored);

        horizonApp.getAnalyticsManager().trackDownloadFailed(message);

        if(message.getProductExternalId() != null) {
            ContentData downloadItem  = DownloadManager.getInstance().getContentManager(message.getProductExternalId());
            if (downloadItem != null && downloadItem.baseItemModel != null) {
                horizonApp.getAnalyticsManager().logData("Error downloading... " + message.getErrorMessage());
                horizonApp.getAnalyticsManager().trackFailUserFlowDownloadItem(downloadItem.baseItemModel);
            }
        }
    }

    @Override
    public void OnDownloadDeleted(DownloadStatusBroadcastMessage message) {
        Log.d(TAG, "OnDownloadDeleted " +message.getProductExternalId());

        updateDownload(message, false);

        if(downloadReceivers.containsKey(message.getProductExternalId())) {
            ArrayList<DownloadStatusBroadcastReceiver.IListener> receivers =   downloadReceivers.get(message.getProductExternalId());

            for (int i = 0; i < receivers.size(); i++) {
                receivers.get(i).OnDownloadDeleted(message);
            }
        }
        triggerGlobalDownloadEvent(message, DownloadEventState.Deleted);

        // DownloadManager is told about the deletion last, after every listener and global
        // receiver has been called.
        DownloadManager.getInstance().invokeOnDownloadDeleted(message);
    }

    @Override
    public void OnDownloadSuspended(DownloadStatusBroadcastMessage message) {
        Log.d(TAG, "OnDownloadSuspended " +message.getProductExternalId());

        // Suspension updates the record and per-product listeners only; there is no global event
        // and no analytics.
        updateDownload(message, false);
        if(downloadReceivers.containsKey(message.getProductExternalId())) {
            ArrayList<DownloadStatusBroadcastReceiver.IListener> receivers =   downloadReceivers.get(message.getProductExternalId());

            for (int i = 0; i < receivers.size(); i++) {
                receivers.get(i).OnDownloadSuspended(message);
            }
        }
    }

    @Override
    public void OnDownloaderInterruptCompleted(DownloadStatusBroadcastMessage message) {
        // Unlike the other events, this does not update DownloadManager's record before
        // forwarding.
        Log.d(TAG, "OnDownloaderInterruptCompleted " +message.getProductExternalId());

        if(downloadReceivers.containsKey(message.getProductExternalId())) {
            ArrayList<DownloadStatusBroadcastReceiver.IListener> receivers =   downloadReceivers.get(message.getProductExternalId());

            for (int i = 0; i < receivers.size(); i++) {
                receivers.get(i).OnDownloaderInterruptCompleted(message);
            }
        }
    }

    @Override
    public void onDownloadsRearranged(DownloadRearrangeResponse msg) {
        Log.d(TAG, "onDownloadsRearranged");
    }

    /**
     * Implemented by components that want events for every product rather than one id.
     * onDownloadsRetrieved is delivered only through triggerDownloadsRetrievedEvent.
     */
    public interface IDownloadsGlobalEventReceiver {
        public void onGlobalDownloadEvent(DownloadStatusBroadcastMessage message, DownloadEventState state);

        public void onDownloadsRetrieved();
    }

    public enum DownloadEventState {
        AddedToQueue,
        Completed,
        Deleted,
        Errored,
        Started
    }

    private  void triggerGlobalDownloadEvent
            (DownloadStatusBroadcastMessage message, DownloadEventState state) {
        for (IDownloadsGlobalEventReceiver receiver : globalDownloadReceivers) {
            receiver.onGlobalDownloadEvent(message, state);
        }
    }

    /**
     * The instance must exist before the broadcast receiver is built, because
     * registerDownloadStatusReceiver passes instance as its listener; in the other order the
     * receiver would get null.
     */
    private static void init() {
        if (instance == null)
            instance = new DownloadEventManager();
        registerDownloadStatusReceiver();
    }

    /*
     * Download Status Update Events
     */
    private static void registerDownloadStatusReceiver() {
        // The null check keeps a single receiver registered no matter how often getInstance is
        // called. Only broadcasts with exactly this action string are delivered.
        if (downloadStatusBroadcastReceiver == null) {
            downloadStatusBroadcastReceiver = new DownloadStatusBroadcastReceiver(horizonApp.getApplicationContext(), instance);
            horizonApp.getApplicationContext().registerReceiver(downloadStatusBroadcastReceiver, new IntentFilter("intent.contentdirect.shared.service.DownloaderService.DOWNLOAD_STATUS_UPDATE"));
        }
    }

    public static void unregisterDownloadStatusReceiver() {
        if(downloadStatusBroadcastReceiver != null){
            try{
                // The field is cleared only when unregistering succeeds; an
                // IllegalArgumentException is logged and the field keeps its value.
                horizonApp.getApplicationContext().unregisterReceiver(downloadStatusBroadcastReceiver);
                downloadStatusBroadcastReceiver = null;
            }catch(IllegalArgumentException e){
                Log.i(TAG, "ERROR: unregisterReceiver(downloadStatusBroadcastReceiver) " + e.getMessage() );
            }
            // Both listener registries are emptied whether or not unregistering threw. The
            // singleton instance, _prevCoreId and the error counts are kept.
            downloadReceivers.clear();
            globalDownloadReceivers.clear();
        }
    }

    /**
     * Calls onDownloadsRetrieved on every global receiver in registration order; per-product
     * listeners are not involved.
     */
    public static void triggerDownloadsRetrievedEvent() {
        for (IDownloadsGlobalEventReceiver receiver : globalDownloadReceivers) {
            receiver.onDownloadsRetrieved();
        }
    }
}
