/*
 * Android bound service that runs media initialization flows on a thread pool shared by every
 * instance of the class. A client binds, sets the listener, URL transformer and caption name
 * through LocalBinder, then calls startFlow, which records a single pending request and submits a
 * FlowRunner. The runner holds the service's monitor, repeatedly takes the pending request, builds
 * a MediaInitializationFlow through the overridable factory and the subclass's license acquirer,
 * and starts it. Flows report back through mServiceDelegate, which posts each callback to the main
 * thread and stops the service once a flow finishes with nothing queued.
 */
package com.cd.sdk.lib.playback;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cd.sdk.lib.interfaces.utilities.IRegexURLTransformer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.cd.sdk.lib.playback.delegates.MediaInitializationFlowServiceDelegate;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.concurrency.PrioritizedThreadFactory;
import sdk.contentdirect.common.interfaces.ILicenseAcquirer;
import sdk.contentdirect.webservice.util.WebServiceException;

public abstract class MediaInitializationFlowService extends Service
{
    private static final String LOG_TAG = MediaInitializationFlowService.class.getSimpleName();
    Handler mainHandler = new Handler(Looper.getMainLooper());
    
	/**
	 * Created lazily by the first constructor under a lock and never replaced, so every instance
	 * submits its runners to the same pool.
	 */
	private static ExecutorService sharedExecutor;
    private final ExecutorService flowExecutor;

    /**
     * Holds at most one request, guarded by the class lock; a later startFlow overwrites a request
     * the runner has not yet taken.
     */
    private PlayMediaRequest pendingRequest = null;
    private final IBinder binder = new LocalBinder();
    /**
     * Receives every delegate callback on the main thread, so it must be set before startFlow
     * because the posted runnables call it without a check.
     */
    MediaInitializationDelegate listener;
    private IRegexURLTransformer urlTransformer;
    protected String mCaptionName;
    protected List<Enums.MediaFormatType> mSupportedFormatTypes;
    /**
     * Cleared by startFlow and raised by signalStopService; the running flow reads it through
     * isStopRequested.
     */
    private boolean stopRequested;


    public MediaInitializationFlowService() {
    	//The executor is static so that all instances of this service share the same threads
        synchronized (ExecutorService.class) {
            if (sharedExecutor == null) {
              PrioritizedThreadFactory threadFactory =
                  new PrioritizedThreadFactory(Thread.MAX_PRIORITY);
              // One thread fewer than the processor count, but at least one: 8 processors give 7
              // threads, while 1 or 2 processors give 1.
              sharedExecutor = Executors.newFixedThreadPool(
                      Math.max(1, Runtime.getRuntime().availableProcessors() - 1), threadFactory);
            }
          }

          this.flowExecutor = sharedExecutor;
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId)
    {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(final Intent intent)
    {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }


    @Override
    public void onDestroy()
    {
        SdkLog.getLogger().log(Level.FINE, "Destroying service");
    }

    /**
     * Binder handed to clients to configure the service and start the flow
     */
    public class LocalBinder extends Binder {

        private MediaInitializationFlowService service;
        public LocalBinder() {
            service = MediaInitializationFlowService.this;
        }
        
        public void setListener(MediaInitializationDelegate listener) {
            service.listener = listener;
        }

        public void setURLTransformer(IRegexURLTransformer urlTransformer) {
            service.urlTransformer = urlTransformer;
        }

        /**
         * Stores the request and format list together under the class lock before submitting a
         * runner. The caption name, transformer and formats are read only when the runner builds
         * the flow, so the other setters should be called first.
         */
        public void startFlow( PlayMediaRequest request, 
        		                   List<Enums.MediaFormatType> supportedTypes) 
        {
        	synchronized(MediaInitializationFlowService.class) {
	            service.pendingRequest = request;
	            service.mSupportedFormatTypes = supportedTypes;
	            service.stopRequested = false;
        	}
            // If a runner is already busy, this one waits on the service monitor and then exits at
            // once, because it finds the request already taken.
            service.flowExecutor.submit(service.new FlowRunner());
        }

        public void setCaptionName(String name) {
            service.mCaptionName = name;
        }

        /**
         * Signals the running flow that it should stop.
         */
        public void signalStopService() {
            SdkLog.getLogger().log(Level.FINE, "Service received stop signal");
            // Only raises the flag; the flow notices it the next time it asks shouldStop.
            service.stopRequested = true;
        }

    }

    //=======================================================================//
    //    Delegates - These get passed to each individual media flow.        //
    //=======================================================================//
    protected MediaInitializationFlowServiceDelegate mServiceDelegate = new MediaInitializationFlowServiceDelegate() {

        // Also true while a newer request is waiting, so a running flow yields to the newer one.
        @Override
        public final boolean shouldStop() {
            return isStopRequested();
        }

        @Override
        public final void finishFlow(final MediaInitializationFlowResult result) {
        	// A flow that ends after a stop signal, or after being superseded by a new request, is
        	// reported as cancelled.
        	if(isStopRequested())
        		result.setWasCancelled(true);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result);
                }
            });
            SdkLog.getLogger().log(Level.FINE, "LicenseFlow completed");
            // When another request is queued, the service stays alive so the runner loop can start
            // it.
            if ( !hasPendingRequest() )
            {
                stopSelf();
            }
        }

        @Override
        public final void onStep(final String note, final Object data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStep(note, data);
                }
            });
        }

        @Override
        public final void onFailureStep(final String note, final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailureStep(note, e);
                }
            });
        }

    };

    /**
     * A pending request counts as a stop request for the flow that is currently running.
     */
    final synchronized boolean isStopRequested() {
        return hasPendingRequest() || stopRequested;
    }

    final synchronized boolean hasPendingRequest() {
        synchronized (MediaInitializationFlowService.class) {
            return pendingRequest != null;
        }
    }

    private final class FlowRunner implements Callable<Void> {
      private MediaInitializationFlowService service = MediaInitializationFlowService.this;
      @Override
      public Void call() throws Exception {

        return runFlow();
      }

      private Void runFlow() throws Exception {
        // Holding the service monitor keeps this instance's flows running one at a time. The loop
        // picks up any request that arrived while the previous flow was running.
        synchronized(service) {
          while(service.hasPendingRequest()) {
              service.startPendingFlow();
          }
        }
        
        return null;
      }
    }

    // protect with a lock
    private synchronized void startPendingFlow() throws WebServiceException, DRMDownloadException {
        MediaInitializationFlow flow;
        // The request is cleared before the flow starts, so a startFlow during flow.start() leaves
        // a fresh pending request for the runner's loop.
        synchronized (MediaInitializationFlowService.class) {
            PlayMediaRequest request = pendingRequest;
            pendingRequest = null;
            flow = getMediaInitializationFlow(request);
        }
        // Runs outside the class lock, so startFlow can still store a new request while this flow
        // is in progress.
        flow.start();
    }

    /**
     * Override ONLY if you need a custom flow that inherits from MediaInitializationFlow
     */
    protected MediaInitializationFlow getMediaInitializationFlow(final PlayMediaRequest request) {
        Context context = getApplicationContext(); 
        // Supplied by the subclass, once for each request.
        ILicenseAcquirer licenseAcquirer = getLicenseAcquirer(context, request);
        
        MediaInitializationFlow licenseFlow = new MediaInitializationFlow(context, 
                                                                                request,
                                                                                licenseAcquirer,
                                                                                mServiceDelegate,
                                                                                mCaptionName,
                                                                                mSupportedFormatTypes, urlTransformer);
        return licenseFlow;
    }

    /**
     * Subclasses must override to create a license acquirer
     */
    abstract protected ILicenseAcquirer getLicenseAcquirer(final Context context, final PlayMediaRequest request);
    
}
