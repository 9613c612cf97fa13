/*
 * Wraps a single agent from the PlayReady DRM agent library: it creates the agent from key and
 * certificate streams supplied by an injected resource provider, applies HTTP, timeout and
 * license-handler settings, and then resolves content and acquires licenses. Several public entry
 * points call initialize or setDRMAgentconfiguration first, so callers need not initialize the
 * agent themselves. The library call does not return the license outcome. Handler callbacks write
 * it into the shared licenseResult field through setLicenseResult, and toAcquireLicenseResponse
 * turns that field into a response or an exception. The async variants run the blocking work on
 * other threads and report to delegates from AsyncTask callbacks.
 */
package com.cd.sdk.lib.obmelia.drm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.cd.sdk.lib.obmelia.utilities.ContentHelper;
import com.cd.sdk.lib.interfaces.drm.ICDDRMAgentInitDelegate;
import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.interfaces.drm.IPlayreadyResourceProvider;
import com.cd.sdk.lib.interfaces.security.IDeviceRootChecker;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.enums.Enums.CDDRMDownloadExceptionType;
import com.cd.sdk.lib.models.enums.Enums.MediaFormatType;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.cd.sdk.lib.models.requests.RequestBase;
import com.cd.sdk.lib.models.responses.AcquireLicenseResponse;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgent.DRMAgentFactory;
import com.obmelia.drmagent.v2.DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMLogLevel;
import com.obmelia.drmagent.v2.DRMPurgeOption;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.PKIType;
import com.obmelia.drmagent.v2.utils.HTTPConnectionHelperImpl;
import com.obmelia.drmagent.v2.utils.PlayReadyDRMLicenseAcquisitionHandler;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.CustomSSLSocketFactory;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.delegates.DRMDownloadClientDelegate;
import sdk.contentdirect.common.utilities.StringUtility;

/**
 * This class provides an interface for the DRMAgent.
 * It is intended to be used as a singleton. Therefore any operations
 * should be accomplishied using this object.
 */
public class CDDrmAgent implements IDeviceRootChecker {

    /**
     * Created by the first getInstance call that passes non-null options, and never reassigned in
     * this class after that.
     */
    private static CDDrmAgent instance = null;
    private Context context;
    private DRMAgent drmAgent;
    private boolean initialized = false;
    private boolean initializing = false;
    private IPlayreadyResourceProvider resourceProvider;
    /**
     * Static, so every CDDrmAgent shares it, and initialize waits up to 2500 ms for it. Because it
     * is reentrant, the nested initialize call made from setDRMAgentconfiguration can take it
     * again on the same thread.
     */
    private static Lock initLock = new ReentrantLock();
    /**
     * Guards only the conditional write in setLicenseResult; other reads and the reset in
     * acquireLicenseInternal take no lock.
     */
    private Lock licenseLock = new ReentrantLock();
    /**
     * Package-private so the license handlers can read it directly. Each acquisition resets it to
     * NONE, and handler callbacks or error paths then move it to a final value.
     */
    Enums.LicenseAcquisitionResult licenseResult = Enums.LicenseAcquisitionResult.NONE;

    private CDDrmAgent(Context context, IPlayreadyResourceProvider resourceProvider) {
        this.context = context;
        this.resourceProvider = resourceProvider;
    }

    /**
     * Returns null, with a warning logged, until initialize has created the agent.
     */
    public DRMAgent getDRMAgent() {
        if (drmAgent == null) {
            SdkLog.getLogger().log(Level.WARNING, "DRMAgent is not initialized");
        }
        return drmAgent;
    }

    /**
     * Lazy singleton: the first call with non-null options builds the instance from the
     * container's context and PlayReady resource provider. Later calls return that instance and
     * ignore their options. While no instance exists, a null options argument is logged and null
     * is returned.
     */
    public static CDDrmAgent getInstance(ICDDrmAgentInitDependencyContainer options) {
        if (instance == null) {
            if (options == null) {
                SdkLog.getLogger().log(Level.SEVERE, "Could not initialize agent! No initialization options specified.");
            } else {
                instance = new CDDrmAgent(options.getContext(), options.getPlayReadyResourceProvider());
            }
        }
        return instance;
    }

    /**
     * Creates the library agent once and configures it, and repeated or concurrent calls return
     * early while initializing or initialized is set. Every failure, including the lock timeout
     * and certificate import errors, is caught below and rethrown as a DRMDownloadException of
     * type InitializationException.
     */
    public synchronized void initialize() throws DRMDownloadException {

        boolean lockAcquired = false;
        try {
            // If the lock is not free within 2500 ms, the DRMAgentException thrown here reaches
            // the outer catch and is wrapped like any other failure.
            if (!initLock.tryLock(2500, TimeUnit.MILLISECONDS)) {
                String msg = "Timeout received while waiting for lock";
                SdkLog.getLogger().log(Level.SEVERE, msg);
                initialized = false;
                throw new DRMAgentException(msg, DRMError.GENERAL_DRM_ERROR);
            }
            lockAcquired = true;

            // This check also ends recursion: setDRMAgentconfiguration calls initialize again, and
            // that nested call returns here because initializing is already true.
            if (initializing || initialized) {
                return;
            }
            initializing = true;

            // A null field means this object never built an agent; if the factory reports an
            // existing instance anyway, that is only logged.
            if (drmAgent == null) {
                if (DRMAgentFactory.isInitialized()) {
                    SdkLog.getLogger().log(Level.SEVERE, "Agent instance already initialized, but we have no reference to it");
                }

                SdkLog.getLogger().log(Level.INFO, "Initializing DrmAgent");

                // Android levels below INFO are VERBOSE and DEBUG. A CDLog level of DEBUG (3)
                // therefore selects DETAIL, while INFO (4) or higher selects INFO.
                DRMLogLevel drmLogLevel = (CDLog.getLogLevel() < android.util.Log.INFO) ? DRMLogLevel.DETAIL : DRMLogLevel.INFO;
                byte[] data = StringUtility.toByte( qa_41_data);
                List<Pair<PKIType, InputStream>> list = new ArrayList<Pair<PKIType, InputStream>>();
                try {
                    SdkLog.getLogger().log(Level.FINE, "Importing certificates and keys via new DRM init: ");
                    // Both streams come from the injected provider; an exception from either is
                    // logged and rethrown to the outer catch.
                    list.add(new Pair<PKIType, InputStream>(PKIType.PLAYREADY_MODEL_PRIVATE_KEY, resourceProvider.getPRPrivateKeyResource()));
                    list.add(new Pair<PKIType, InputStream>(PKIType.PLAYREADY_MODEL_CERTIFICATE, resourceProvider.getPRCertificateResource()));
                    SdkLog.getLogger().log(Level.INFO, "Certificates and keys imported");
                } catch (Exception e) {
                    initialized = false;
                    SdkLog.getLogger().log(Level.WARNING, "Could not import certificates and keys: ", e);
                    throw e;
                }

                SdkLog.getLogger().log(Level.INFO, "Initializing Agent instance");
                // The request combines the context, the license bytes and the PKI list.
                // setDRMAgentconfiguration has to run right after the factory call so the HTTP
                // helper and license handler are installed before initialized is set.
                DRMAgentInstanceCreationRequest creationRequest = new DRMAgentInstanceCreationRequest(this.context, data, list, "EXOPLAYER");
                creationRequest.setDRMLogLevel(drmLogLevel);
                creationRequest.setForceUseDeviceIdentifier(true);
                drmAgent = DRMAgentFactory.getInstance(creationRequest);
                setDRMAgentconfiguration();
                SdkLog.getLogger().log(Level.INFO, "Completed Initializing Inside Secure Library");
                initialized = true;
            }else {
                SdkLog.getLogger().log(Level.INFO, "Already initialized, will not do that again");
                setDRMAgentconfiguration();
                initialized = true;
            }

        } catch (Exception e) {
            // Every failure path ends here with initialized false, so the next entry point that
            // checks the flag tries to initialize again.
            initialized = false;
            SdkLog.getLogger().log(Level.WARNING, "Error initializing DRMAgent", e);
            throw DRMDownloadException.make("Error initializing DRMAgent",
                    CDDRMDownloadExceptionType.InitializationException, e);
        } finally {
            // Cleared on success and on failure alike, so a later call is not turned away by a
            // stale flag.
            initializing = false;
            // only release the lock if this call actually acquired it
            if (lockAcquired) {
                initLock.unlock();
            }
        }
    }

    /**
     * Runs initialize on an AsyncTask worker and reports back on the UI thread. On success
     * callOnceInited receives the task itself as sender; otherwise errorOnInitialization receives
     * the caught exception.
     */
    public synchronized void initializeAsync(RequestBase baseRequest, final ICDDRMAgentInitDelegate delegate) {
        final CDDrmAgent agent = this;
        AsyncTask<RequestBase, Object, DRMDownloadException> task = new AsyncTask<RequestBase, Object, DRMDownloadException>() {

            @Override
            protected DRMDownloadException doInBackground(RequestBase... parameters) {
                return runInitialize();
            }

            private DRMDownloadException runInitialize() {
                try {
                    agent.initialize();
                    return null;
                } catch (DRMDownloadException e) {
                    SdkLog.getLogger().log(Level.INFO, e.getMessage(), e);
                    return e;
                }
            }

            @Override
            protected void onPostExecute(DRMDownloadException result) {
                SdkLog.getLogger().log(Level.INFO, "Completed Initializing Inside Secure Library");
                if (result == null) {
                    delegate.callOnceInited(this);
                } else {
                    delegate.errorOnInitialization(result);
                }
            }
        };

        task.execute();
    }

    /**
     * Does nothing while no agent exists. Otherwise it replaces the agent's HTTP helper, timeouts,
     * user agent and license handler, writes the configuration back, and then calls initialize,
     * which returns early once initialized or while initializing. Each content or license entry
     * point calls it, so each call installs a new DefaultLicenseHandler.
     */
    public void setDRMAgentconfiguration() throws DRMDownloadException {
        if(drmAgent!=null)
         {
            DRMAgentConfiguration config = drmAgent.getDRMAgentConfiguration();
            // The helper sets CustomSSLSocketFactory only on HTTPS connections; if that throws,
            // the error is logged and the connection is left as it was.
            config.setHttpConnectionHelper(new HTTPConnectionHelperImpl() {

                @Override
                public void setupClient(URLConnection connection, URL url) {
                    try {
                    if (connection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection)connection).setSSLSocketFactory(new CustomSSLSocketFactory());
                    }
                    } catch (Exception e) {
                        SdkLog.getLogger().log(Level.SEVERE, "Failed to set Custom SSL Socket Factory");
                    }
                }
            });
            config.setUseHeadlessHLS(false);
            config.setHttpConnectionTimeout(30);
            config.setHttpConnectionDataTimeout(60);
            config.setOfflineMode(false);
            config.setUserAgent("ObmeLia/X (DRM Fusion Agent Reference Player)");

            // Serves as the configuration-wide handler, while acquireLicenseInternal passes its
            // own RequestLicenseHandler with each request; acknowledgement is set to synchronous
            // for both.
            PlayReadyDRMLicenseAcquisitionHandler licenseHandler = new DefaultLicenseHandler(this, drmAgent);

            licenseHandler.setAcknowledgeLicenseAsynchronously(false);
            config.setDRMLicenseAcquisitionHandler(licenseHandler);
            drmAgent.setDRMAgentConfiguration(config);
            try {
                // A failure here is logged and rethrown unchanged to whoever called
                // setDRMAgentconfiguration.
                initialize();
            } catch (DRMDownloadException e) {
                SdkLog.getLogger().log(Level.SEVERE, "DRM Agent initialization failed");
                throw e;
            }
        }

    }

    /**
     * Blocking call: it initializes the agent, or reapplies the configuration if it is already
     * initialized, then runs the acquisition. It returns an empty response on SUCCESS and throws
     * DRMDownloadException for every other outcome.
     */
    public AcquireLicenseResponse acquireLicense(AcquireLicenseRequest request) throws DRMDownloadException {

        if (initialized && !initializing) {
            setDRMAgentconfiguration();
        } else {
            initialize();
        }

        return acquireLicenseInternal(request);
    }

    /**
     * The library's boolean result is only logged. The response depends solely on licenseResult,
     * as set by handler callbacks and the catch blocks here.
     */
    private AcquireLicenseResponse acquireLicenseInternal(AcquireLicenseRequest request) throws DRMDownloadException {
        // Assigned directly rather than through setLicenseResult, because that setter would keep a
        // final SUCCESS or ERROR left over from a previous acquisition.
        licenseResult = Enums.LicenseAcquisitionResult.NONE;
        DRMContent drmContent = null;

        SdkLog.getLogger().log(Level.FINE, "Acquiring license using AcquireLicenseRequest (parses content info)");

        try{
             drmContent = getDRMContent(request.contentURL, request.mediaFormatType, true);
            // Content is always resolved as PlayReady-encrypted, and any rights already stored for
            // it are deleted before a new license is requested. A failure here records ERROR, so
            // the call throws through toAcquireLicenseResponse.
            drmContent.deleteRights();
        }catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Error accessing the content.  Please check the content URL or Path.", e);
            setLicenseResult(Enums.LicenseAcquisitionResult.ERROR);
            return toAcquireLicenseResponse(licenseResult);
        }

        // A new handler per request carries the request so it can use a license server URL
        // supplied by the caller. The auth token goes out as custom data, and the call is made
        // synchronously.
        PlayReadyDRMLicenseAcquisitionHandler licenseAcquisitionHandler = new RequestLicenseHandler(this, this.drmAgent, request);

        licenseAcquisitionHandler.setAcknowledgeLicenseAsynchronously(false);
        boolean result;
        try {
            com.obmelia.drmagent.v2.AcquireLicenseRequest acquireLicenseRequest
                    = new com.obmelia.drmagent.v2.AcquireLicenseRequest(drmContent, licenseAcquisitionHandler);
            acquireLicenseRequest.setCustomData(request.authToken);
            acquireLicenseRequest.setUseAsync(false);
            result = drmAgent.acquireLicense(acquireLicenseRequest);

        } catch (DRMAgentException e) {
            SdkLog.getLogger().log(Level.SEVERE, "DRMAgentException: ", e);
            setLicenseResult(Enums.LicenseAcquisitionResult.ERROR);
            result = false;
        } catch (final Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "DRMAgentException: ", e);
            setLicenseResult(Enums.LicenseAcquisitionResult.ERROR);
            result = false;
        }

        SdkLog.getLogger().log(Level.FINE, "License Acquisition: " + result + " Result: " + licenseResult);
        return toAcquireLicenseResponse(licenseResult);
    }

    /**
     * Ensures initialization, parses contentUrl into a URI, infers the format from the URI and
     * media type through ContentHelper, and asks the agent for the content. encrypted is unboxed,
     * so it must not be null: false selects CLEARTEXT and true selects PLAYREADY. A malformed URL
     * is rethrown as a plain Exception wrapping the URISyntaxException.
     */
    public DRMContent getDRMContent(String contentUrl, MediaFormatType mediaFormatType, Boolean encrypted) throws Exception {

        DRMContent drmContent;
        if (initialized && !initializing) {
            setDRMAgentconfiguration();
        } else {
            initialize();
        }

        URI contentURI = null;
        try {
            contentURI = new URI(contentUrl);
        } catch (URISyntaxException e) {
            throw new Exception("Unable to convert contentUrl to URI:", e);
        }

        DRMContentFormat drmContentFormat = ContentHelper.getContentFormatFromUrl(contentURI, mediaFormatType);

        SdkLog.getLogger().log(Level.INFO, "Infered Drm Content Type: " + drmContentFormat);
        DRMScheme scheme = DRMScheme.PLAYREADY;
        if (!encrypted) {
            scheme = DRMScheme.CLEARTEXT;
        }

        SdkLog.getLogger().log(Level.FINE, "Creating drm content with uri: " + contentURI.toString() + " drmContentFormat: " + drmContentFormat.toString() + " scheme: " + scheme.toString());
        drmContent = drmAgent.getDRMContent(contentURI, drmContentFormat, scheme);

        return drmContent;
    }

    /**
     * Non-blocking license request. When neither initialized nor initializing is set, it starts
     * initializeAsync and calls itself again from callOnceInited, by which point initialized is
     * true. An initialization error goes straight to the delegate's OnRequestError.
     */
    public void acquireLicenseAsync(final AcquireLicenseRequest request, final DRMDownloadClientDelegate<AcquireLicenseResponse> delegate) {
        if (!initialized && !initializing) {
            final CDDrmAgent agent = this;
            initializeAsync(request, new ICDDRMAgentInitDelegate() {
                @Override
                public void callOnceInited(Object sender) {
                    agent.acquireLicenseAsync(request, delegate);
                }

                @Override
                public void errorOnInitialization(DRMDownloadException exception) {
                    delegate.OnRequestError(exception);
                }
            });
            return;
        }

        // A configuration failure is only logged; acquisition still proceeds, and acquireLicense
        // attempts initialization on its own.
        try {
            setDRMAgentconfiguration();
        } catch (DRMDownloadException e) {
            SdkLog.getLogger().log(Level.SEVERE, "Unable to set drmAgent config", e);
        }
        acquireLicenseAsyncAfterInitialize(request, delegate);
    }

    /**
     * Runs the blocking acquireLicense on a plain thread, while a second AsyncTask waits on the
     * latch, reads licenseResult and calls the delegate on the UI thread. The response built by
     * acquireLicense on the worker is discarded; the delegate's outcome comes only from the shared
     * field.
     */
    public void acquireLicenseAsyncAfterInitialize(final AcquireLicenseRequest request, final DRMDownloadClientDelegate<AcquireLicenseResponse> delegate) {

        // Counted down in the worker's finally block, so the waiting task wakes whether
        // acquisition succeeded, failed or threw.
        final CountDownLatch latch = new CountDownLatch(1);
        final CDDrmAgent agent = this;
        
        // agent.acquireLicense is a synchronous call
        // so run it in another thread
        Thread thread = new Thread() {
            public void run() {
                try {
                    agent.acquireLicense(request);
                } catch (Exception ex) {
                    SdkLog.getLogger().log(Level.SEVERE, "Error acquiring license: ", ex);
                    agent.setLicenseResult(Enums.LicenseAcquisitionResult.ERROR);
                } finally {
                    latch.countDown();
                }
            }
        };
        
        // handle uncaught exceptions in that thread
        // -- we wouldn't be able to handle them otherwise
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                SdkLog.getLogger().log(Level.SEVERE, "Uncaught exception on another thread when acquiring license", throwable);
            }
        });
        
        // allow the thread to wait for license acquisition to complete
        // - sets this.licenseResult
        // ...and then run the onSuccess or onError after waiting for this thread
        final AsyncTask<Object,Object,Boolean> task = new AsyncTask<Object,Object, Boolean>() {

            AcquireLicenseResponse response;
            DRMDownloadException exception;

            @Override
            protected Boolean doInBackground(Object... params) {
                Boolean success = false;
                try {

                    final int TIMEOUT = 90;
                    // Waits at most 90 seconds. On timeout the task still reads licenseResult as
                    // it stands, and a value that is still NONE is reported as a license request
                    // error.
                    latch.await(TIMEOUT, TimeUnit.SECONDS);
                    SdkLog.getLogger().log(Level.FINE, "Wait completed: " + agent.licenseResult);

                    // toAcquireLicenseResponse throws for every result except SUCCESS, so the
                    // DRMDownloadException catch supplies the error that is passed to
                    // OnRequestError.
                    this.response = agent.toAcquireLicenseResponse(agent.licenseResult);
                    success = true;
                } catch (DRMDownloadException dde) {
                    exception = dde;
                } catch (Exception ex) {
                    exception = new DRMDownloadException("License request error.", CDDRMDownloadExceptionType.LicenseAcquisitionException);
                    exception.originalException = ex;
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (result) {
                    delegate.OnRequestSuccessful(this.response);
                } else {
                    delegate.OnRequestError(this.exception);
                }
            }

        };

        thread.start();
        // The waiting task runs on the thread pool executor, so it does not queue behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
    }

    /**
     * Records an outcome only while the current value is null, NONE or
     * LICENSE_ACKNOWLEDGEMENT_REQUESTED, so the first SUCCESS, ERROR or other final value wins.
     * Example: ERROR from a handler's error callback followed by SUCCESS from licenseInstalled
     * leaves ERROR.
     */
    void setLicenseResult(Enums.LicenseAcquisitionResult licenseResult) {
         licenseLock.lock();
        try {
            if (this.licenseResult == null || this.licenseResult == Enums.LicenseAcquisitionResult.NONE || this.licenseResult == Enums.LicenseAcquisitionResult.LICENSE_ACKNOWLEDGEMENT_REQUESTED) {
                this.licenseResult = licenseResult;
            }
        } finally {
            licenseLock .unlock();
        }
    }

    /**
     * Only SUCCESS yields a response, and this method sets no data on it. TIMEOUT throws a timeout
     * exception; NONE, ERROR and any other value throw a generic license acquisition exception.
     */
    private AcquireLicenseResponse toAcquireLicenseResponse(Enums.LicenseAcquisitionResult result) throws DRMDownloadException {
        switch (result) {
            case SUCCESS:
                AcquireLicenseResponse response = new AcquireLicenseResponse();
                SdkLog.getLogger().log(Level.FINE, "license success");
                return response;
            case TIMEOUT:
                SdkLog.getLogger().log(Level.WARNING, "License request timed out");
                throw DRMDownloadException.make("License request timed out.", CDDRMDownloadExceptionType.LicenseAcquisitionException);
            case NONE:
            case ERROR:
                throw DRMDownloadException.make("License request error.", CDDRMDownloadExceptionType.LicenseAcquisitionException);
            default:
                SdkLog.getLogger().log(Level.FINE, "Invalid license acquisition result = " + licenseResult);
                throw DRMDownloadException.make("License request error.", CDDRMDownloadExceptionType.LicenseAcquisitionException);
        }
    }

    /**
     * Performs the same initialize-or-reconfigure step as the other entry points, then asks the
     * agent directly for content with the caller's format and scheme. Initialization failures
     * propagate as DRMDownloadException.
     */
    public DRMContent getDRMContent(URI contentUri, DRMContentFormat drmContentFormat, DRMScheme drmScheme) throws DRMDownloadException {

        SdkLog.getLogger().log(Level.FINE, "CDDRMAGent mIsInitialized: " + initialized);
        SdkLog.getLogger().log(Level.FINE, "CDDRMAGent mIsInitializing: " + initializing);
        if (initialized && !initializing) {
            setDRMAgentconfiguration();
        } else {
            SdkLog.getLogger().log(Level.FINE, "Starting to initialize DrmAgent" + initialized);
            initialize();
        }

        return drmAgent.getDRMContent(contentUri, drmContentFormat, drmScheme);
    }

    /**
     * Runs the agent's secure device check and reports the device as rooted when that check finds
     * it not secure. The agent must already exist, since getDRMAgent returns null before
     * initialize.
     */
    @Override
    public boolean isDeviceRooted() {
        DRMAgent agent =  getDRMAgent();
        boolean isDeviceRooted = ! agent.performSecureDeviceCheck(context).isSecureDevice();
        SdkLog.getLogger().log(Level.FINE, "isDeviceRooted check: " + isDeviceRooted);
        return isDeviceRooted;
    }

    /**
     * Static helper that deletes playready.hds from the parent of the app's files directory; for
     * example, a files directory of /data/data/app/files gives /data/data/app/playready.hds. It
     * returns true only if the file existed and was deleted, and false for a missing file, a
     * failed delete or an exception.
     */
    public static boolean deletePlayReadyStoreFile(Context context) {
        String storeFilePath = "";
        boolean wasFileDeleted = false;
        try {
            storeFilePath = context.getFilesDir().getParent() + File.separator + "playready.hds";
            SdkLog.getLogger().log(Level.WARNING, "Attempting to delete the PlayReadyStore file at " + storeFilePath);
            File storeFile = new File(storeFilePath);
            if (storeFile.exists()) {
                wasFileDeleted = storeFile.delete();
            }
            if (wasFileDeleted) {
                SdkLog.getLogger().log(Level.WARNING, "Succesfully deleted the HDS file :" + wasFileDeleted);
            } else {
                SdkLog.getLogger().log(Level.WARNING, "Drm db file not deleted");
            }
        } catch (Exception ex) {
            SdkLog.getLogger().log(Level.SEVERE, "Failed to delete the PlayReadyStore file.", ex);
        }
        return wasFileDeleted;
    }

    /**
     * Asks the agent to purge with DRMPurgeOption.ALL; any exception, including one caused by a
     * missing agent, is logged and swallowed.
     */
    public void cleanUp() {
        try {
            SdkLog.getLogger().log(Level.WARNING, "Starting clean up on downloaded content.");
            this.getDRMAgent().cleanup(DRMPurgeOption.ALL);
        } catch (Exception ex) {
            SdkLog.getLogger().log(Level.SEVERE, "Error cleaning up downloaded content through the DRM Agent.");
        }
    }

    /**
     * Returns the agent's PlayReady device ID, or null while no agent has been created.
     */
    public UUID getDeviceIdentifier(){
        UUID id = null;
        if(this.getDRMAgent()!= null){
            id = this.getDRMAgent().getPlayReadyDeviceID();
        }
        return id;
    }

    /**
     * Converted with StringUtility.toByte in initialize and handed to the agent creation request
     * as its data argument.
     */
    private static String qa_41_data = "INSIDE_SECURE_LICENSE_HEX_PLACEHOLDER";

}
