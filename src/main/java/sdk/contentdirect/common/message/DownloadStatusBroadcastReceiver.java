/*
 * Receives downloader broadcasts and turns them into IListener callbacks. onReceive routes by
 * intent action. Per-download status updates go to processDownloadStatusUpdateAction, which can
 * filter by a bound DownloadedInfo and then switches on the message's CDDLStatus. Downloader-wide
 * updates go to processDownloaderStatusUpdateAction, which tells a queue rearrangement from an
 * interrupt completion by payload type. DownloadStatusDelegate gives empty callbacks so a caller
 * overrides only what it needs.
 */
package sdk.contentdirect.common.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.responses.DownloadRearrangeResponse;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;

/**
 * <code>DownloadStatusBroadcastReceiver</code> receives the downloader service
 * status broadcast messages and forwards them to an <code>IListener</code>.
 */
public class  DownloadStatusBroadcastReceiver extends BroadcastReceiver 
{

    /**
     * The two action strings are the only ones onReceive handles. Any other action is logged as a
     * warning and dropped.
     */
    public static final String INTENT_DOWNLOAD_STATUS_UPDATE = "intent.contentdirect.shared.service.DownloaderService.DOWNLOAD_STATUS_UPDATE";
    public static final String INTENT_DOWNLOADER_STATUS_UPDATE = "intent.contentdirect.shared.service.DownloaderService.DOWNLOADER_STATUS_UPDATE";
    /**
     * Both processing methods read their payload from this single extra key. The per-download path
     * expects a DownloadStatusBroadcastMessage; the downloader-wide path accepts either payload
     * type.
     */
    public static final String INTENT_ARG_DOWNLOAD_STATUS_MESSAGE = "__DOWNLOAD_STATUS_MESSAGE";
    
	/** Listener for the download callbacks. */
	private IListener listener;
	
    /**
     * When null, every status message is forwarded. When set, this object is mutated on receipt:
     * its dbId may be filled in from the first message.
     */
    private DownloadedInfo downloadedInfo;
    
    /**
	 * Listener interface for the DownloadStatusBroadcastReceiver.
	 */
	public interface IListener
	{

		/**
		 * On download started.
		 *
		 * @param downloadStatusBroadcastMessage the download Status
		 */
		void OnDownloadStarted(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage);
		
		/**
		 * On download paused.
		 *
		 * @param downloadStatusBroadcastMessage the download Status
		 */
		void OnDownloadPaused(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage);
		
		/**
		 * On download deleted.
		 *
		 * @param downloadStatusBroadcastMessage the download Status
		 */
		void OnDownloadDeleted(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage);
		
		/**
		 * On download errored.
		 *
		 * @param downloadStatusBroadcastMessage the download Status
		 */
		void OnDownloadErrored(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage);
		
		/**
		 * On download progress.
		 *
		 * @param downloadStatusBroadcastMessage the download Status
		 */
		void OnDownloadProgress(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage);
		
		/**
		 * On download completed.
		 *
		 * @param downloadStatusBroadcastMessage the download Status
		 */
		void OnDownloadCompleted(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage);
		
		/**
		 * On download added to queue.
		 *
		 * @param downloadStatusBroadcastMessage the download Status
		 */
		void OnDownloadAddedToQueue(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage);

        /**
         * On download suspended.
         *
         * @param downloadStatusBroadcastMessage the download Status
         */
        void OnDownloadSuspended(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage);
        
        
		/**
		* On download queue rearranged.
		*
		* @param downloadRearrangeResponse the rearranged queue message
		*/
		void onDownloadsRearranged(DownloadRearrangeResponse downloadRearrangeResponse);
        
        /**
         * On downloader interrupt completed.
         *
         * @param downloadStatusBroadcastMessage the download Status
         */
        void OnDownloaderInterruptCompleted(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage);
	}

	/**
	 * <code>IListener</code> implementation with empty callbacks.
	 */
	public static class DownloadStatusDelegate  implements IListener
	{

		/**
		 * Every callback here is a no-op, so a subclass that overrides nothing silently ignores
		 * all broadcasts.
		 */
		@Override
		public void OnDownloadStarted(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage) {
		}

		@Override
		public void OnDownloadPaused(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage) {
		}

		@Override
		public void OnDownloadDeleted(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage) {
		}

		@Override
		public void OnDownloadErrored(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage) {
		}

		@Override
		public void OnDownloadProgress(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage) {
		}

		@Override
		public void OnDownloadCompleted(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage) {
		}

		@Override
		public void OnDownloadAddedToQueue(
				DownloadStatusBroadcastMessage downloadStatusBroadcastMessage) {
		}

		@Override
        public void OnDownloadSuspended(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage) {
        }

		@Override
		public void onDownloadsRearranged(DownloadRearrangeResponse downloadRearrangeResponse) {
		}
		
        @Override
        public void OnDownloaderInterruptCompleted(DownloadStatusBroadcastMessage downloadStatusBroadcastMessage) {
        }

	}

	/**
	 * Instantiates a new download status broadcast receiver.
	 *
	 * @param context the context
	 * @param listener the listener for the callbacks
	 * @param downloadedInfo the download whose messages are accepted
	 */
	public DownloadStatusBroadcastReceiver(Context context, IListener listener, final DownloadedInfo downloadedInfo){
		this(context, listener);
		// This runs after the two-argument constructor has set the listener, so both fields are
		// set before any broadcast can arrive.
		this.downloadedInfo = downloadedInfo; 
	}
	
	public DownloadStatusBroadcastReceiver(Context context, IListener listener){
		// The context argument is not stored. Only the listener is kept.
		this.listener = listener;
	}
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		SdkLog.getLogger().log(Level.FINEST, String.format("DownloadStatusBroadcastReceiver action received: %s", 
								intent.getAction()));

		String action = intent.getAction();
		
		// Actions are compared case-insensitively, so a differently cased action string still
		// matches.
		if(action.equalsIgnoreCase(INTENT_DOWNLOAD_STATUS_UPDATE)) {
		    
		    processDownloadStatusUpdateAction(intent);
		}
		else if(action.equalsIgnoreCase(INTENT_DOWNLOADER_STATUS_UPDATE)) {
		    
		    processDownloaderStatusUpdateAction(intent);
		}
		else{
			SdkLog.getLogger().log(Level.WARNING, String.format("DownloadStatusBroadcastReceiver invalid action received: %s", action));
		}
	}
	
	private void processDownloadStatusUpdateAction(Intent intent){
	    
	    DownloadStatusBroadcastMessage messageObject = intent.getParcelableExtra(INTENT_ARG_DOWNLOAD_STATUS_MESSAGE);
	        
        SdkLog.getLogger().log(Level.FINEST, String.format(
                "Processing action for broadcast message: %s", messageObject));

        // Starts true so an unbound receiver forwards everything.
        boolean entitlementIsValid = true;

        // When bound to a download, only messages for that download are forwarded
        if (downloadedInfo != null)
        {
            if (downloadedInfo.dbId == null)
            {
                // A bound download without a database id adopts the id of the first message it
                // sees. Later messages must then carry that same id. For example, if the first
                // message has id 7, a later message with id 9 is dropped.
                downloadedInfo.dbId = messageObject.getDownloadedInfoId();
            }
            // The int id from the message is autoboxed and compared by value with equals, not by
            // reference. The null check matters only if dbId was already null and stays so.
            entitlementIsValid = downloadedInfo.dbId != null && downloadedInfo.dbId.equals(messageObject.getDownloadedInfoId());
        }
        
        if(entitlementIsValid) {
            
            SdkLog.getLogger().log(Level.FINEST, "Entitlement validation successful...");

            // The status is rebuilt by indexing CDDLStatus.values() with the ordinal the message
            // was built from. This relies on the enum's order being the same on both sides of the
            // broadcast.
            Enums.CDDLStatus downloadStatus = messageObject.getCDDLStatus();
            SdkLog.getLogger().log(Level.FINEST, "processStatusMessageAction for : " + downloadStatus.name());
            // Each recognised status maps to exactly one listener callback. Statuses not listed
            // fall through to the warning below.
            switch(downloadStatus)
            {
            case CDDLStatusDownloadQueued:
                listener.OnDownloadAddedToQueue(messageObject);
                break;

            case CDDLStatusDownloadStarted:
                listener.OnDownloadStarted(messageObject);
                break;

            case CDDLStatusDownloadPaused:
                listener.OnDownloadPaused(messageObject);
                break;
                
            case CDDLStatusDownloadSuspended:
                listener.OnDownloadSuspended(messageObject);
                break;

            case CDDLStatusDownloadComplete:
                listener.OnDownloadCompleted(messageObject);
                break;

            case CDDLStatusDownloadErrored:
                listener.OnDownloadErrored(messageObject);
                break;
                
            case CDDLStatusDownloadDeleted:
                listener.OnDownloadDeleted(messageObject);
                break;

            case CDDLStatusDownloading:
                listener.OnDownloadProgress(messageObject);
                break;

            // An unmatched status is only logged, so the listener hears nothing for it.
            default:
                SdkLog.getLogger().log(Level.WARNING, "Unmatched state, Not calling any delegates :" + messageObject);
            }
        }
	}
	
	private void processDownloaderStatusUpdateAction(Intent intent){
	    
	    // Read as a plain Parcelable because this action carries more than one payload type.
	    Parcelable messageObject = intent.getParcelableExtra(INTENT_ARG_DOWNLOAD_STATUS_MESSAGE);
        
	    // A rearrangement payload goes to onDownloadsRearranged. Every other payload takes the
	    // interrupt-completed path.
	    if(messageObject instanceof DownloadRearrangeResponse) {
	        listener.onDownloadsRearranged((DownloadRearrangeResponse)messageObject);
	    }
	    else {
	        // Any payload that is not a DownloadRearrangeResponse is cast to
	        // DownloadStatusBroadcastMessage. A missing extra fails instanceof and reaches the
	        // listener as null.
	        listener.OnDownloaderInterruptCompleted((DownloadStatusBroadcastMessage)messageObject);
	    }
	}
}
