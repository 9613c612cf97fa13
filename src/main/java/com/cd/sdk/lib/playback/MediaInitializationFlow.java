/*
 * Runs the synchronous setup steps a media item needs before it can play. First a view-content web
 * call returns the content URL, license token and format. A DRM license is requested only when a
 * token came back, then media metadata is fetched and sideloaded captions are downloaded. start()
 * drives these steps in that order on the calling thread; each step first asks the delegate
 * whether to stop, reports its start, completion or failure through onStep and onFailureStep, and
 * writes into one shared MediaInitializationFlowResult. The delegate's finishFlow is called from
 * the caption step's completion paths or, after a cancellation, at the end of start().
 */
package com.cd.sdk.lib.playback;

import android.content.Context;

import com.cd.sdk.lib.interfaces.playback.ICaptionManager;
import com.cd.sdk.lib.interfaces.playback.IMediaProgressUpdater;
import com.cd.sdk.lib.interfaces.utilities.IRegexURLTransformer;
import com.cd.sdk.lib.models.enums.Enums.MediaFormatType;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.cd.sdk.lib.models.requests.PlayLiveLinearMediaRequest;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.cd.sdk.lib.models.responses.AcquireLicenseResponse;
import com.cd.sdk.lib.playback.delegates.MediaInitializationFlowServiceDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.Strings;
import sdk.contentdirect.common.interfaces.ILicenseAcquirer;
import sdk.contentdirect.common.utilities.FileStorageProvider;
import sdk.contentdirect.common.utilities.ListUtil;
import sdk.contentdirect.common.utilities.MediaHelper;
import sdk.contentdirect.common.utilities.StorageHelper;
import sdk.contentdirect.webservice.CDWebServiceClient;
import sdk.contentdirect.webservice.message.RetrieveMediaMetadata;
import sdk.contentdirect.webservice.message.ViewContent;
import sdk.contentdirect.webservice.models.MediaThumbnail;
import sdk.contentdirect.webservice.models.ViewableMedia;
import sdk.contentdirect.webservice.util.Enumerations;
import sdk.contentdirect.webservice.util.WebServiceException;

public class MediaInitializationFlow {
    private static final String TAG = MediaInitializationFlow.class.getSimpleName();
    /**
     * Step names handed to the delegate's onStep and onFailureStep, with a start, complete and
     * failed name per step, so a listener can tell which step a callback belongs to.
     */
    public static final String VIEWCONTENTSTART = "VIEWCONTENTSTART";
    public static final String VIEWCONTENTFAILED = "VIEWCONTENTFAILED";
    public static final String VIEWCONTENTCOMPLETE = "VIEWCONTENTCOMPLETE";
    public static final String ACQUIRELICENSESTART = "ACQUIRELICENSESTART";
    public static final String ACQUIRELICENSECOMPLETE = "ACQUIRELICENSECOMPLETE";
    public static final String ACQUIRELICENSEFAILED = "ACQUIRELICENSEFAILED";
    public static final String MEDIAMETADATASTART = "MEDIAMETADATASTART";
    public static final String MEDIAMETADATAFAILED = "MEDIAMETADATAFAILED";
    public static final String MEDIAMETADATACOMPLETE = "MEDIAMETADATACOMPLETE";

    public static final String RETRIEVESIDELOADEDCAPTIONSSTART = "RETRIEVESIDELOADEDCAPTIONSSTART";
    public static final String RETRIEVESIDELOADEDCAPTIONSCOMPLETE = "RETRIEVESIDELOADEDCAPTIONSCOMPLETE";
    public static final String RETRIEVESIDELOADEDCAPTIONSFAILED = "RETRIEVESIDELOADEDCAPTIONSFAILED";

    //Parameters
    protected Context mContext;
    protected PlayMediaRequest mPlayMediaRequest;
    protected ILicenseAcquirer mLicenseAcquirer;
    private IRegexURLTransformer urlTransformer;
    protected MediaInitializationFlowServiceDelegate mListener;
    protected String mCaptionName;
    protected String mCaptionDirectory;
    protected MediaInitializationFlowResult mResult;

    /**
     * Formats offered to the service when none are passed in; the constructor replaces this list
     * only with a non-empty one.
     */
    protected List<MediaFormatType> mSupportedFormats = new ArrayList<MediaFormatType>(4) {{
        add(MediaFormatType.Dash);
        add(MediaFormatType.SmoothStreaming);
        add(MediaFormatType.HLS);
        add(MediaFormatType.MP4);
    }};

    /**
     * Kind of view requested from the service; it stays null if the play request is neither a
     * preview, a streaming playback nor a live linear playback.
     */
    public Enumerations.ViewContentTypeEnum mType;

    public MediaInitializationFlow(Context context,
                                   PlayMediaRequest playMediaRequest,
                                   ILicenseAcquirer licenseAcquirer,
                                   MediaInitializationFlowServiceDelegate listener,
                                   String captionName,
                                   List<MediaFormatType> mediaFormats,
                                   IRegexURLTransformer urlTransformer) {
        mContext = context;
        mPlayMediaRequest = playMediaRequest;
        mLicenseAcquirer = licenseAcquirer;
        this.urlTransformer = urlTransformer;

        if (mType == null) {
            // The flags are checked in this order, so a request that reports both preview and
            // streaming playback is sent as PREVIEW.
            if (mPlayMediaRequest.isStreamingPreview()) {
                SdkLog.getLogger().log(Level.FINE, "Play request for preview");
                mType = Enumerations.ViewContentTypeEnum.PREVIEW;
            } else if (mPlayMediaRequest.isStreamingPlayback()) {
                SdkLog.getLogger().log(Level.FINE, "Play request for content_item");
                mType = Enumerations.ViewContentTypeEnum.CONTENT_ITEM;
            } else if (mPlayMediaRequest.isLiveLinearPlayback()) {
                SdkLog.getLogger().log(Level.FINE, "Play request for live linear");
                mType = Enumerations.ViewContentTypeEnum.CHANNEL;
            }
        }

        mListener = listener;
        mCaptionName = captionName;

        // Captions for this flow go to a temp subfolder under the caption storage path inside the
        // video download folder; its contents are cleared here before new captions are written to
        // it.
        String tempSubfolder = "temp/";
        StringBuilder captionPathBuilder = new StringBuilder();
        String storagePath = StorageHelper.getLocalVideoDownloadFolder(mContext, mPlayMediaRequest.storagePath, mPlayMediaRequest.canDownloadToExternalStorage);
        String filePath = storagePath + mPlayMediaRequest.ccStoragePath + tempSubfolder;
        SdkLog.getLogger().log(Level.FINE, "Calculated temp caption folder: " + filePath);

        FileStorageProvider.DeleteDirectoryContents(filePath);
        mCaptionDirectory = filePath;

        //Optional list of supported formats
        if (ListUtil.isNotNullOrEmpty(mediaFormats)) {
            mSupportedFormats = mediaFormats;
        }

        mResult = new MediaInitializationFlowResult();
    }

    /**
     * Maps each format to its integer value in list order for the view-content request; returns
     * null, not an empty list, when the input is null or empty, so the request's SupportedFormats
     * is then null.
     */
    public static List<Integer> getSupportedFormatIntegers(List<MediaFormatType> supportedFormats) {
        List<Integer> formatIntegers = null;
        if (ListUtil.isNotNullOrEmpty(supportedFormats)) {
            formatIntegers = new ArrayList<>(supportedFormats.size());
            for (MediaFormatType format : supportedFormats) {
                formatIntegers.add(format.getValue());
            }
        }

        return formatIntegers;
    }

    public void start() {
        // A view-content failure sets wasCancelled, so no later step runs. A metadata failure does
        // not, so captions still run and, with no metadata stored, complete as having no captions
        // to load.
        viewContent();
        if (!mResult.getWasCancelled()) {
            CDLog.getLogger().log(Level.FINE, "Check if license is needed");
            // The license step is skipped for unprotected content, meaning the view-content
            // response gave no non-blank license token.
            if (mResult.getIsProtected()) {
                acquireLicense();
            } else {
                SdkLog.getLogger().log(Level.FINE, "Content is unencrypted");
            }
        }
        if (!mResult.getWasCancelled()) {
            CDLog.getLogger().log(Level.FINE, "Retrieve metadata");
            retrieveMediaMetadata();
        }
        if (!mResult.getWasCancelled()) {
            CDLog.getLogger().log(Level.FINE, "Retrieve captions");
            retrieveCaptions();
        }

        // A final stop check catches a stop request that arrived during the last step; once a
        // view-content response exists, the stream is also reported stopped.
        shouldStopAndCloseStream("Cancelling at end of LicenseFlow");

        // A cancelled flow may not have reached the caption step, whose completion paths call
        // finishFlow, so the result is handed to the delegate here instead.
        if (mResult.getWasCancelled()) {
            SdkLog.getLogger().log(Level.FINE, "Finishing flow after calls cancelled");
            mListener.finishFlow(mResult);
        }
    }

    /**
     * Asks the delegate whether to stop; on yes it logs the given text and marks the result
     * cancelled, which the later checks in start() rely on.
     */
    protected boolean shouldStop(String logString) {
        boolean shouldStop = mListener.shouldStop();
        if (shouldStop) {
            SdkLog.getLogger().log(Level.FINE, logString);
            mResult.setWasCancelled(true);
        }

        return shouldStop;
    }

    /**
     * Stop check for the steps after view content. On stop it builds a progress updater keyed by
     * the view content reference, product, pricing plan and channel, and reports the stream
     * stopped at the response's start position (0 when the response has no progress), closing the
     * stream that view content opened.
     */
    protected boolean shouldStopAndCloseStream(String logString) {
        boolean shouldStop = shouldStop(logString);
        // A stream can only be closed once view content has returned a response
        if (shouldStop && mResult.getViewContentResponse() != null) {
            //Close stream
            IMediaProgressUpdater updater = new StreamingMediaProgressUpdater(mContext,
                    null,
                    mPlayMediaRequest.productId,
                    null,
                    null,
                    mPlayMediaRequest.pricingPlanId,
                    mPlayMediaRequest.channelId, mResult.getViewContentReference());

            SdkLog.getLogger().log(Level.FINE, "Calling updateContentProgress for " + mResult.getViewContentReference());
            updater.contentStopped(mResult.getStartPositionSeconds());

            CDLog.getLogger().log(Level.FINEST, "Current init calls cancelled");
        }

        return shouldStop;
    }

    /**
     * Uses the plain stop check because no stream exists yet to close. Any exception from the web
     * call marks the flow cancelled and reports VIEWCONTENTFAILED, so no later step runs.
     */
    protected void viewContent() {
        if (shouldStop("Cancelling LicenseFlow from onBeforeViewContentStarted")) {
            return;
        }

        SdkLog.getLogger().log(Level.FINE, "viewContentStarted");
        mListener.onStep(VIEWCONTENTSTART, mResult);

        try {
            retrieveViewContentSync();
            SdkLog.getLogger().log(Level.FINE, "viewContentCompleted");
        } catch (Exception ex) {
            CDLog.getLogger().log(Level.SEVERE, "Error occurred during viewcontent call", ex);
            mResult.setWasCancelled(true);
            mListener.onFailureStep(VIEWCONTENTFAILED, ex);
            return;
        }

        mListener.onStep(VIEWCONTENTCOMPLETE, mResult);
    }

    /**
     * Requests the DRM license with the URL, token and format stored by view content. The license
     * response is not kept in the result; only success or failure is reported, and a failure
     * cancels the flow.
     */
    protected void acquireLicense() {
        if (shouldStopAndCloseStream("Cancelling LicenseFlow from onBeforeAcquireLicenseStarted")) {
            return;
        }

        SdkLog.getLogger().log(Level.FINE, "acquireLicenseStarted");
        mListener.onStep(ACQUIRELICENSESTART, mResult);

        try {
            retrieveLicenseSync();
        } catch (Exception ex) {
            mResult.setWasCancelled(true);
            mListener.onFailureStep(ACQUIRELICENSEFAILED, ex);

            return;
        }

        SdkLog.getLogger().log(Level.FINE, "acquireLicenseCompleted");
        mListener.onStep(ACQUIRELICENSECOMPLETE, mResult);
    }

    /**
     * Fetches metadata for the media id stored by view content. A failure is reported but does not
     * cancel the flow, so the caption step still runs, with no metadata.
     */
    protected void retrieveMediaMetadata() {
        if (shouldStopAndCloseStream("Cancelling LicenseFlow from onBeforeRetrieveMetadataStarted")) {
            return;
        }

        SdkLog.getLogger().log(Level.FINE, "retrieveMetadataStarted");
        mListener.onStep(MEDIAMETADATASTART, mResult);

        try {
            retrieveMetadataSync(mResult.getViewContentResponse());
        } catch (Exception ex) {
            mListener.onFailureStep(MEDIAMETADATAFAILED, ex);
            return;
        }

        SdkLog.getLogger().log(Level.FINE, "retrieveMetadataCompleted");
        mListener.onStep(MEDIAMETADATACOMPLETE, mResult);
    }

    /**
     * Completion is not reported here: retrieveSideloadedCaptionsAsync reports it and finishes the
     * flow, either at once or from the caption manager's callbacks.
     */
    protected void retrieveCaptions() {
        if (shouldStopAndCloseStream("Cancelling LicenseFlow from onBeforeRetrieveCaptionsStarted")) {
            return;
        }

        SdkLog.getLogger().log(Level.FINE, "onBeforeRetrieveCaptionsStarted");
        mListener.onStep(RETRIEVESIDELOADEDCAPTIONSSTART, mResult);
        retrieveSideloadedCaptionsAsync(mResult.getMedia());
    }

    /*
      * Acquire a license for encrypted content
      */
    protected AcquireLicenseResponse retrieveLicenseSync() throws DRMDownloadException {
        // All three values were set by retrieveViewContentSync; this runs only after it found a
        // non-blank license token.
        AcquireLicenseRequest request = new AcquireLicenseRequest(mResult.getContentUrl(),
                mResult.getLicenseRequestToken(), mResult.getContentFormatType());

        AcquireLicenseResponse licenseResponse = mLicenseAcquirer.acquireLicenseSync(request);
        return licenseResponse;
    }

    /*
         * View the content with the web service. The response holds the ViewContentReference
         * used to update the watched progress, and the content URL and license token.
         */
    protected void retrieveViewContentSync() throws WebServiceException {
        // Product, pricing plan, delivery capability and stream to close come from the play
        // request; getViewContentRequest decides which identifiers are sent.
        ViewContent.Request viewContentRequest = getViewContentRequest(mType,
                mPlayMediaRequest.productId, mPlayMediaRequest.pricingPlanId,
                mPlayMediaRequest.deliveryCapabilityId,
                mPlayMediaRequest.productExternalReferenceType, mPlayMediaRequest.productExternalReference,
                mPlayMediaRequest.pricingPlanExternalReferenceType, mPlayMediaRequest.pricingPlanExternalReference,
                mPlayMediaRequest.viewContentStreamToClose, getSupportedFormatIntegers(mSupportedFormats));

        ViewContent.Response response = CDWebServiceClient.getInstance(mContext).ViewContentSync(viewContentRequest);
        // The response is stored before parsing so a later stop can close the stream even when no
        // viewable media is found.
        this.mResult.setViewContentResponse(response);

        // Retrieve viewable content information from the response
        ViewableMediaParser mediaParser = new ViewableMediaParser(response, mSupportedFormats);
        ViewableMedia viewableContent = mediaParser.getViewableContent();
        // With no viewable media nothing below is set: URL, token and media id stay null and
        // isProtected stays false, so the license step is skipped.
        if (viewableContent != null) {

            //Use AvailableMedia, which has the format information, to find the item matching the MediaId of this viewContent
            for (MediaThumbnail mediaResult : response.AvailableMedia) {
                if (mediaResult.Id.equals(viewableContent.MediaId)) {
                    mResult.setContentFormatType(MediaFormatType.getEnum(mediaResult.FormatType));
                    break;
                }
            }

            //If there's no AvailableMedia item associated with the MediaId, guess the format from the URL
            if (mResult.getContentFormatType() == null) {
                MediaFormatType videoFormat = MediaHelper.getFormatType(viewableContent.ContentUrl);
                mResult.setContentFormatType(videoFormat);
            }

            mResult.setContentUrl(viewableContent.ContentUrl);
            mResult.setLicenseRequestToken(viewableContent.LicenseRequestToken);
            // Protected means a license token that is neither null nor whitespace; a token of only
            // spaces, for example, counts as unprotected and skips the license step.
            mResult.setIsProtected(Strings.isNotNullOrWhiteSpace(mResult.getLicenseRequestToken()));
            mResult.setContentFormatType(mediaParser.getMediaFormatTypeForViewableMedia());
            mResult.setMediaId(viewableContent.MediaId);
        }
    }

    /*
    * Get all the information about the media, such as which captions are available
    */
    protected RetrieveMediaMetadata.Response retrieveMetadataSync(ViewContent.Response viewContentResult) throws WebServiceException {
        // Uses the media id stored by view content, which is null when no viewable media was
        // found.
        RetrieveMediaMetadata.Request mediaRequest = RetrieveMediaMetadata.createEmptyRequest();
        mediaRequest.Id = mResult.getMediaId();

        RetrieveMediaMetadata.Response response = CDWebServiceClient.getInstance(mContext).RetrieveMediaMetadataSync(mediaRequest);
        // Stored so the caption step can read the sideloaded captions from it.
        mResult.setMedia(response);
        return response;
    }

    /**
     * Builds the view-content request. For product and for pricing plan, a positive numeric id is
     * used; otherwise the external reference type and value are sent only if both are non-blank;
     * if neither holds, a warning is logged and the request goes out without that identifier. For
     * example, productId 0 with type X and reference Y sends the X and Y pair, while productId 0
     * with a blank reference sends neither.
     */
    protected ViewContent.Request getViewContentRequest(Enumerations.ViewContentTypeEnum type, Integer productId,
                                                        Integer pricingPlanId,
                                                        Integer deliveryCapabilityId,
                                                        String productExternalReferenceType,
                                                        String productExternalReference,
                                                        String pricingPlanExternalReferenceType,
                                                        String pricingPlanExternalReference,
                                                        String viewContentReferenceToClose,
                                                        List<Integer> supportedFormats
    ) {
        ViewContent.Request request = ViewContent.createEmptyRequest();

        if (productId != null && productId > 0) {
            request.ProductId = productId;
        } else if (productExternalReferenceType != null && productExternalReferenceType.trim().length() > 0
                && productExternalReference != null && productExternalReference.trim().length() > 0) {
            request.ProductExternalReferenceType = productExternalReferenceType;
            request.ProductExternalReference = productExternalReference;
        } else {
            SdkLog.getLogger().log(Level.WARNING, "This is not the valid request because productId = " + productId + " And  productExternalReferenceType = " + productExternalReferenceType + " And  ProductExternalReference " + productExternalReference + " are invalid");
        }

        if (pricingPlanId != null && pricingPlanId > 0) {
            request.PricingPlanId = pricingPlanId;
        } else if (pricingPlanExternalReferenceType != null && pricingPlanExternalReferenceType.trim().length() > 0
                && pricingPlanExternalReference != null && pricingPlanExternalReference.trim().length() > 0) {
            request.PricingPlanExternalReferenceType = pricingPlanExternalReferenceType;
            request.PricingPlanExternalReference = pricingPlanExternalReference;
        } else {
            SdkLog.getLogger().log(Level.WARNING, "This is not the valid request because PricingPlanId = " + pricingPlanId + " And  pricingPlanExternalReferenceType = " + pricingPlanExternalReferenceType + " And  pricingPlanExternalReference " + pricingPlanExternalReference + " are invalid");
        }

        // Only live linear requests carry a channel id.
        if (mPlayMediaRequest instanceof PlayLiveLinearMediaRequest && mPlayMediaRequest != null) {
            PlayLiveLinearMediaRequest liveRequest = (PlayLiveLinearMediaRequest) mPlayMediaRequest;
            request.ChannelId = liveRequest.channelId;
        }

        // A delivery capability is sent only when positive; null or zero leaves it unset.
        if (deliveryCapabilityId != null && deliveryCapabilityId > 0) {
            request.DeliveryCapability = deliveryCapabilityId;
        }

        request.ViewContentReferenceToClose = viewContentReferenceToClose;
        request.setType(type);
        request.SupportedFormats = supportedFormats;

        return request;
    }

    /**
     * Downloads the captions matching mCaptionName into the temp caption folder. Each manager
     * callback except onCancelled ends the flow: partial and full loads store the loaded list and
     * report completion, and a load failure reports RETRIEVESIDELOADEDCAPTIONSFAILED. With no
     * metadata or no matching captions, completion is reported at once with the caption list left
     * null.
     */
    protected void retrieveSideloadedCaptionsAsync(RetrieveMediaMetadata.Response media) {
        if (media != null && media.Media != null) {
            List<SideloadedCaption> captionsToDownload = media.Media.getSideloadedCaptions(mCaptionName);
            if (captionsToDownload != null && captionsToDownload.size() > 0) {
                List<SideloadedCaption> transformedURLs = transformSideloadedCaptionURLs(urlTransformer, captionsToDownload);

                StreamingSideloadedCaptionManager manager = new StreamingSideloadedCaptionManager(mContext, mCaptionDirectory);
                manager.loadCaptions(new ICaptionManager.IListener() {

                    @Override
                    public void onCaptionsPartiallyLoaded(List<SideloadedCaption> loadedCaptions) {
                        SdkLog.getLogger().log(Level.FINE, "onRetrieveCaptionsPartiallyLoaded");
                        mResult.setSideLoadedCaptionList(loadedCaptions);
                        retrieveSideloadCaptionsCompleted(RETRIEVESIDELOADEDCAPTIONSCOMPLETE);
                    }

                    @Override
                    public void onCaptionsLoaded(List<SideloadedCaption> loadedCaptions) {
                        SdkLog.getLogger().log(Level.FINE, "onRetrieveCaptionsLoaded");
                        mResult.setSideLoadedCaptionList(loadedCaptions);
                        retrieveSideloadCaptionsCompleted(RETRIEVESIDELOADEDCAPTIONSCOMPLETE);
                    }

                    @Override
                    public void onCaptionsLoadFailed() {
                        SdkLog.getLogger().log(Level.FINE, "onRetrieveCaptionsFailed");
                        retrieveSideloadCaptionsFailed(RETRIEVESIDELOADEDCAPTIONSFAILED);
                    }

                    @Override
                    public void onCancelled() {
                    }
                }, transformedURLs);
                // Returns so the no-captions completion below does not also run; completion now
                // comes from the callbacks.
                return;
            }
        }

        SdkLog.getLogger().log(Level.FINE, "There are no captions to load");
        retrieveSideloadCaptionsCompleted(RETRIEVESIDELOADEDCAPTIONSCOMPLETE);
    }

    /**
     * Passes each caption URL through the transformer and writes the result back into the same
     * caption objects, so the captions in the input list change too. Without a transformer the
     * input list itself is returned; a null or empty input returns null.
     */
    public static List<SideloadedCaption> transformSideloadedCaptionURLs(IRegexURLTransformer urlTransformer, List<SideloadedCaption> captionsToDownload) {
        List<SideloadedCaption> transformedURLs = null;
        if (ListUtil.isNotNullOrEmpty(captionsToDownload)) {
            if (urlTransformer != null) {
                transformedURLs = new ArrayList<>();
                for (SideloadedCaption caption : captionsToDownload) {
                    String transformedURL = urlTransformer.transformURL(caption.getUrl());
                    caption.setUrl(transformedURL);
                    transformedURLs.add(caption);
                }
            } else {
                transformedURLs = captionsToDownload;
            }
        }
        return transformedURLs;
    }

    /**
     * Shared end of the caption step: reports the given step name, then finishes the flow with the
     * result.
     */
    protected void retrieveSideloadCaptionsCompleted(String sideLoadedCaptionsCompleted) {
        mListener.onStep(sideLoadedCaptionsCompleted, mResult);
        mListener.finishFlow(mResult);
    }

    /**
     * Reports the failure with no exception, since the caption manager's failure callback supplies
     * none, then still finishes the flow so the delegate receives the result.
     */
    protected void retrieveSideloadCaptionsFailed(String sideLoadedCaptionsFailed) {
        mListener.onFailureStep(sideLoadedCaptionsFailed, null);
        mListener.finishFlow(mResult);
    }
}
