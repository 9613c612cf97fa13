/*
 * Runs the steps that prepare one download, in a fixed chain: a ViewContent request, a media
 * metadata lookup, license acquisition when a license token exists, then loading the sideloaded
 * captions. Each step calls the next one directly, and the listener hears about each step through
 * onStep. All findings collect in the one shared mResult, which later steps read, such as the
 * media id, content URL and token. cancel() sets a flag that every step checks before going on,
 * and it also cancels the caption manager once that is registered. A successful chain ends with
 * onCompleted, and a web service or DRM failure ends it with onError.
 */
package com.evtetec.disneylife.framework.playback;

import com.cd.sdk.lib.obmelia.drm.LicenseAcquirer;
import com.cd.sdk.lib.interfaces.ICancelable;
import com.cd.sdk.lib.interfaces.playback.ICaptionManager;
import com.cd.sdk.lib.models.download.DownloadInitializationFlowResult;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.cd.sdk.lib.models.playback.SideloadedCaptions;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.cd.sdk.lib.models.responses.AcquireLicenseResponse;
import com.cd.sdk.lib.playback.MediaInitializationFlow;
import com.cd.sdk.lib.playback.StreamingSideloadedCaptionManager;
import com.cd.sdk.lib.playback.ViewableMediaParser;
import com.evtetec.disneylife.framework.ApplicationSettings;
import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sdk.contentdirect.common.JsonConverter;
import sdk.contentdirect.common.interfaces.ILicenseAcquirer;
import sdk.contentdirect.drmdownload.interfaces.IDownloadInitializationFlow;
import sdk.contentdirect.drmdownload.message.DownloadInitializationFlowArgs;
import sdk.contentdirect.webservice.CDWebServiceClient;
import sdk.contentdirect.webservice.message.RetrieveMediaMetadata;
import sdk.contentdirect.webservice.message.ViewContent;
import sdk.contentdirect.webservice.util.Enumerations;
import sdk.contentdirect.webservice.util.WebServiceException;

public class DownloadInitializationFlow implements IDownloadInitializationFlow {
	private static final String TAG = "DownloadInitializationFlow";

	/**
	 * Step names passed to onStep. Before/completed pairs bracket each stage in the order they
	 * run; the acquire-license pair is skipped when there is no license token.
	 */
	public static final String STEP_ONBEFOREVIEWCONTENTSTART = "OnBeforeViewContentStart";
	public static final String STEP_ONVIEWCONTENTCOMPLETED = "OnViewContentCompleted";
    public static final String STEP_ONBEFOREMEDIAMETADATASTART = "OnBeforeMediaMetadataStart";
    public static final String STEP_ONMEDIAMETADATACOMPLETED = "OnMediaMetadataCompleted";
	public static final String STEP_ONBEFOREACQUIRELICENSESTART = "onBeforeAcquireLicenseStart";
	public static final String STEP_ONACQUIRELICENSECOMPLETED = "onAcquireLicenseCompleted";
	public static final String STEP_ONBEFOREDOWNLOADSIDELOADEDCAPTIONSSTART = "onBeforeDownloadSideloadedCaptionsStart";
    public static final String STEP_ONSIDELOADEDCAPTIONSDOWNLOADCOMPLETED = "OnSideLoadedCaptionsDownloadCompleted";

	/**
	 * Supplies the context, the DownloadedInfo describing the item and the listener that every
	 * step reports to.
	 */
	protected DownloadInitializationFlowArgs mArgs;
	/**
	 * Accumulates what each step learns and is handed to the listener on every callback.
	 */
	protected DownloadInitializationFlowResult mResult;
	
	/**
	 * Read and written only inside the synchronized cancel() and isCancelled(), so the flag is
	 * visible across threads.
	 */
	protected boolean mIsCancelled;

    protected final CDWebServiceClient mCDWebServiceClient;

    /**
     * Weak references, so registering an object here does not keep it alive; cancel() skips any
     * that have already been cleared.
     */
    private List<WeakReference<ICancelable>> mCancelableItems = new ArrayList<WeakReference<ICancelable>>();

	/**
	 * The result starts from the download's DownloadedInfo, and the web service client is the
	 * shared instance for the args' context.
	 */
	public DownloadInitializationFlow(DownloadInitializationFlowArgs args) {

		mArgs = args;

        mCDWebServiceClient = CDWebServiceClient.getInstance(mArgs.getContext());

		mResult = new DownloadInitializationFlowResult(mArgs.getDownloadedInfo());
	}

	@Override
	public DownloadInitializationFlowArgs getArgs()
	{
		return mArgs;
	}

	@Override
	public synchronized void cancel() {
		mIsCancelled = true;
		for (WeakReference<ICancelable> item : mCancelableItems)
		{
			if (item.get() != null)
				item.get().cancel();
		}
	}

	@Override
	public void run() {
        // Starts the chain on the calling thread; the web service and license calls below are the
        // blocking Sync variants.
        onBeforeViewContentStart();
	}

	protected void onBeforeViewContentStart() {
		if (!isCancelled()) {
			mArgs.getDownloadInitializationFlowListener().onStep(STEP_ONBEFOREVIEWCONTENTSTART, mResult);
            viewContent();
		}
	}

    protected void viewContent() {
        DownloadedInfo downloadedInfo = mArgs.getDownloadedInfo();

        ViewContent.Request request = ViewContent.createEmptyRequest();
        request.ProductId = downloadedInfo.ProductId;
        request.PricingPlanId = downloadedInfo.EntitledPricingPlanId;
        request.DeliveryCapability = downloadedInfo.ProductDeliveryCapabilityId;
        // Falls back to the application-wide reference type when the downloaded item does not
        // carry one.
        request.ProductExternalReferenceType = (downloadedInfo.ProductExternalReferenceType != null) ? downloadedInfo.ProductExternalReferenceType : ApplicationSettings.getInstance().productExternalReferenceType;
        request.ProductExternalReference = downloadedInfo.ProductExternalId;

        // Only SmoothStreaming is requested, and the same format list is used below when parsing
        // the response.
        request.SupportedFormats = MediaInitializationFlow.getSupportedFormatIntegers(Collections.singletonList(Enums.MediaFormatType.SmoothStreaming));

        // A null or non-positive MediaId leaves the request's media id unset.
        if (downloadedInfo.MediaId != null && downloadedInfo.MediaId > 0) {
            request.MediaId = downloadedInfo.MediaId;
        }

        request.setType(Enumerations.ViewContentTypeEnum.CONTENT_ITEM);

        try {
            ViewContent.Response response = mCDWebServiceClient.ViewContentSync(request);
            // A null response ends the flow here: no step, error or completion is reported to the
            // listener.
            if (response == null) {
                return;
            }

            ViewableMediaParser parser = new ViewableMediaParser(response, Collections.singletonList(Enums.MediaFormatType.SmoothStreaming));
            // If no viewable content is parsed, the result fields keep their earlier values and
            // the flow still continues.
            if (parser.getViewableContent() != null) {
                mResult.setContentUrl(parser.getViewableContent().ContentUrl);
                mResult.setLicenseRequestToken(parser.getViewableContent().LicenseRequestToken);
                mResult.setMediaId(parser.getViewableContent().MediaId);
                mResult.setContentFormatType(parser.getMediaFormatTypeForViewableMedia());
            }

            // This call runs the metadata and license steps before returning, so the progress
            // updater restart below happens after them.
            onViewContentCompleted();
            
            // Restart the progress updater for this content.
            DownloadProgressUpdater.getInstance().stopContent();
            DownloadProgressUpdater.getInstance().startContent(downloadedInfo, response);


        } catch (WebServiceException webServiceException) {
            reportError(webServiceException);
        }
    }

    /**
     * Always logs, but the listener gets onError only when the flow is not cancelled; otherwise
     * the isCancelled() check reports onCancelled instead.
     */
    private void reportError(Exception webServiceException) {
        Log.e(TAG, webServiceException.toString(), webServiceException);
        if (!isCancelled()) {
            mResult.setException(webServiceException);
            mArgs.getDownloadInitializationFlowListener().onError(mResult);
        }
    }

    protected void onViewContentCompleted()
    {
        if (!isCancelled())
        {
            mArgs.getDownloadInitializationFlowListener().onStep(STEP_ONVIEWCONTENTCOMPLETED, mResult);
            onBeforeMediaMetadata();
        }
    }

    protected void onBeforeMediaMetadata()
    {
        if (!isCancelled())
        {
            mArgs.getDownloadInitializationFlowListener().onStep(STEP_ONBEFOREMEDIAMETADATASTART, mResult);
            getMediaMetadata();
        }
    }

    protected void getMediaMetadata()
    {
        RetrieveMediaMetadata.Request request = RetrieveMediaMetadata.createEmptyRequest();
        // Uses the media id taken from the ViewContent response, not the id in DownloadedInfo.
        request.Id = mResult.getMediaId();

        try
        {
            RetrieveMediaMetadata.Response response = mCDWebServiceClient.RetrieveMediaMetadataSync(request);
            mResult.setSideloadedCaptions(response.Media.getSideloadedCaptions("Caption"));
            onMediaMetadataCompleted();
        }
        catch (WebServiceException webServiceException)
        {
            reportError(webServiceException);
        }
    }

    protected void onMediaMetadataCompleted()
    {
        if (!isCancelled())
        {
            mArgs.getDownloadInitializationFlowListener().onStep(STEP_ONMEDIAMETADATACOMPLETED, mResult);
            // A null or empty token skips licensing and goes straight to captions, leaving
            // licenseAcquired unset.
            if(mResult.getLicenseRequestToken() != null && mResult.getLicenseRequestToken().length() > 0)
            {
                onBeforeAcquireLicenseStart();
            }else {
                onBeforeDownloadSideloadedCaptionsStart();
            }
        }
    }
	
	protected void onBeforeAcquireLicenseStart() {
		if (!isCancelled()) {
			mArgs.getDownloadInitializationFlowListener().onStep(STEP_ONBEFOREACQUIRELICENSESTART, mResult);
			acquireLicense();
		}
	}
	
	protected void acquireLicense() {

        String servicesDomain = BackendSelectorConstants.getServicesDomain();
		// Content URL, token and format all come from the ViewContent step.
		AcquireLicenseRequest request = new AcquireLicenseRequest(mResult.getContentUrl(), mResult.getLicenseRequestToken(), mResult.getContentFormatType());
        request.ServicesDomain = servicesDomain;

        ILicenseAcquirer licenseAcquirer = new LicenseAcquirer(mArgs.getContext());

        AcquireLicenseResponse response = null;

		try {
            response = licenseAcquirer.acquireLicenseSync(request);
            // The progress updater is stopped whether the license call returns or throws.
            DownloadProgressUpdater.getInstance().stopContent();
		} catch (DRMDownloadException e) {
			reportError(e);
            DownloadProgressUpdater.getInstance().stopContent();
            return;
		}

		// A null response is treated the same as one with no exception, so the license is marked
		// acquired.
		if (response != null && response.getException() != null) {
			reportError(response.getException());
        } else {
            mResult.setLicenseAcquired(true);
            onAcquireLicenseCompleted();
        }
	}

    protected void onAcquireLicenseCompleted() {
        if (!isCancelled()) {
            mArgs.getDownloadInitializationFlowListener().onStep(STEP_ONACQUIRELICENSECOMPLETED, mResult);
            onBeforeDownloadSideloadedCaptionsStart();
        }
    }
	
	protected void onBeforeDownloadSideloadedCaptionsStart() {
		if (!isCancelled()) {
			mArgs.getDownloadInitializationFlowListener().onStep(STEP_ONBEFOREDOWNLOADSIDELOADEDCAPTIONSSTART, mResult);
			downloadSideloadedCaptions();
		}
	}
	
	protected void downloadSideloadedCaptions() {
		if (!isCancelled()) {
            Log.d(TAG, "CC storage folder: " + mArgs.getDownloadedInfo().ClosedCaptionFilePath);
			StreamingSideloadedCaptionManager captionManager = new StreamingSideloadedCaptionManager(mArgs.getContext(), mArgs.getDownloadedInfo().ClosedCaptionFilePath);

            // Full and partial loads both save caption metadata and finish the flow; a failed load
            // still finishes it successfully, just without saving anything.
            ICaptionManager.IListener listener = new ICaptionManager.IListener() {
                @Override
                public void onCaptionsLoaded(List<SideloadedCaption> captions) {
                    if(!isCancelled())
                    {
                        SaveCaptionMetadataOnDisk(new SideloadedCaptions(captions));
                        OnSideLoadedCaptionsDownloadCompleted();
                    }
                }

                @Override
                public void onCaptionsPartiallyLoaded(List<SideloadedCaption> captions) {
                    if(!isCancelled())
                    {
                        Log.d(TAG, "Captions partially loaded");
                        SaveCaptionMetadataOnDisk(new SideloadedCaptions(captions));
                        OnSideLoadedCaptionsDownloadCompleted();
                    }
                }

                @Override
                public void onCaptionsLoadFailed() {
                    if (!isCancelled()) {
                        Log.e(TAG, "Captions failed to load. Starting download...");
                        OnSideLoadedCaptionsDownloadCompleted();
                    }
                }

                @Override
                public void onCancelled() {
                    // Called only for its side effect: when the flag is set, isCancelled() reports
                    // onCancelled to the listener.
                    isCancelled();
                }

                // Writes captions.json into the folder of the first caption's local file; for
                // example, a caption at /a/b/en.vtt gives /a/b/captions.json.
                private void SaveCaptionMetadataOnDisk(SideloadedCaptions captions)
                {
                    List<SideloadedCaption> captionList = captions.getSideloadedCaptions();
                    String capMetaDataFilePath = null;
                    boolean captionsFound = false;
                    // Make certain that there IS at least one caption.

                    if (captions.getSideloadedCaptions() != null)
                    {
                        if (captions.getSideloadedCaptions().size() > 0)
                        {
                            String path = new File(captionList.get(0).getLocalPath()).getParent();
                            path = path + "/";

                            // Serialize the captions to JSON.
                            JsonConverter<SideloadedCaptions> jsonConverter = new JsonConverter<SideloadedCaptions>();
                            String json = jsonConverter.toJson(captions);

                            capMetaDataFilePath = path + "captions.json";
                            // open output stream.
                            OutputStreamWriter fileOutputStream = null;

                            try
                            {
                                File capMetaDataDir = new File(path);
                                File capMetaDataFile = new File(capMetaDataDir, "captions.json");
                                // FileOutputStream replaces any existing captions.json.
                                fileOutputStream = new OutputStreamWriter(new FileOutputStream(capMetaDataFile));

                                try
                                {
                                    fileOutputStream.write(json);
                                    // If write throws, this close is skipped and the finally block
                                    // closes the writer; closing an already closed writer has no
                                    // effect.
                                    fileOutputStream.close();
                                }
                                catch (Exception e)
                                {
                                    Log.e(TAG, "Error writting to file: " + capMetaDataFilePath, e);
                                }
                            }
                            catch (Exception e)
                            {
                                Log.e(TAG, "Error writting to file: " + capMetaDataFilePath, e);
                            }
                            finally
                            {
                                if (fileOutputStream != null)
                                {
                                    try
                                    {
                                        fileOutputStream.close();
                                    }
                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Reached even when the write failed, so captionsFound becomes true
                            // whenever at least one caption exists.
                            Log.d(TAG, "Captions metadata stored at: " + capMetaDataFilePath);
                            Log.d(TAG, "Storing caption directory in db as: " + path);
                            captionsFound = true;
                        }
                    }

                    if (!captionsFound)
                    {
                        Log.d(TAG, "No captions found. So not saving path to downloadinfo");
                    }
                }
            };

            // Locks the same monitor as cancel(), so the list is never changed while cancel()
            // iterates it.
            synchronized(this)
            {
                mCancelableItems.add(new WeakReference<ICancelable>(captionManager));
            }
			// Loads the captions that the metadata step stored in the result.
			captionManager.loadCaptions(listener, mResult.getSideloadedCaptions());
		}
	}
    
    /**
     * Final step: reports the last onStep, then onCompleted with the filled result.
     */
    protected void OnSideLoadedCaptionsDownloadCompleted()
    {
        if (!isCancelled())
        {
            mArgs.getDownloadInitializationFlowListener().onStep(STEP_ONSIDELOADEDCAPTIONSDOWNLOADCOMPLETED, mResult);
            mArgs.getDownloadInitializationFlowListener().onCompleted(mResult);
        }
    }

    /**
     * Every call that finds the flag set also fires onCancelled on the listener, so one
     * cancellation can be reported more than once.
     */
    protected synchronized boolean isCancelled()
	{
		if (mIsCancelled)
		{
			Log.d(TAG, "Thread was interrupted. Cancelling download initialization.");
			mArgs.getDownloadInitializationFlowListener().onCancelled(mResult);
			return true;
		}
		return false;
	}
}
