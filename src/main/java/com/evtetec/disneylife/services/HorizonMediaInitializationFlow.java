/*
 * Customises the SDK's media initialization flow for this app. Licence requests are sent to the
 * currently selected backend services domain. View-content requests are stamped with the product
 * reference and the media ID held by the video player activity.
 * HorizonMediaInitializationFlowService creates one instance per PlayMediaRequest, and these
 * overrides take effect wherever the base class builds those requests.
 */
package com.evtetec.disneylife.services;

import android.content.Context;

import com.cd.sdk.lib.interfaces.utilities.IRegexURLTransformer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.cd.sdk.lib.models.responses.AcquireLicenseResponse;
import com.cd.sdk.lib.playback.MediaInitializationFlow;
import com.cd.sdk.lib.playback.delegates.MediaInitializationFlowServiceDelegate;
import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.activities.HorizonVideoPlayerActivityBase;

import java.util.List;

import sdk.contentdirect.common.interfaces.ILicenseAcquirer;
import sdk.contentdirect.webservice.message.ViewContent;
import sdk.contentdirect.webservice.util.Enumerations;

public class HorizonMediaInitializationFlow extends MediaInitializationFlow {
    @SuppressWarnings("unused")
    private static final String TAG = "HorizonMediaInitializationFlow";


    /**
     * Takes the licence acquirer last but passes it third to the base constructor, right after the
     * request.
     */
    public HorizonMediaInitializationFlow(Context appContext, PlayMediaRequest request,
                                          MediaInitializationFlowServiceDelegate serviceDelegate,
                                          String captionName,
                                          List<Enums.MediaFormatType> supportedFormatTypes,
                                          IRegexURLTransformer regexURLTransformer,
                                          ILicenseAcquirer licenseAcquirer) {
        super(appContext, request, licenseAcquirer, serviceDelegate, captionName,
              supportedFormatTypes, regexURLTransformer);
    }


    @Override
    protected AcquireLicenseResponse retrieveLicenseSync() throws DRMDownloadException {
        Log.d(TAG, "retrieveLicenseSync");
        AcquireLicenseRequest licenseRequest =
                new AcquireLicenseRequest(mResult.getContentUrl(),
                                          mResult.getLicenseRequestToken(),
                                          mResult.getContentFormatType());
        // The domain is read at call time, so switching backends affects the next licence request.
        licenseRequest.ServicesDomain = BackendSelectorConstants.getServicesDomain();
        return mLicenseAcquirer.acquireLicenseSync(licenseRequest);
    }


    /**
     * Sets the product external reference and the media id on the built request.
     *
     * @return request object
     */
    @Override
    protected ViewContent.Request getViewContentRequest(Enumerations.ViewContentTypeEnum viewContentType,
                                            Integer pageIndex,
                                            Integer pageSize,
                                            Integer categoryId,
                                            String productExtRefType,
                                            String productExtRef,
                                            String filter,
                                            String search,
                                            String relativeUrlBase,
                                            List<Integer> categories) {
        ViewContent.Request request =
                super.getViewContentRequest(viewContentType, pageIndex, pageSize, categoryId,
                                            productExtRefType, productExtRef, filter, search,
                                            relativeUrlBase, categories);
        // Reassigns the reference fields from the arguments, so the request carries exactly what
        // the caller passed, null included, whatever the base builder set.
        request.ProductExternalReferenceType = productExtRefType;
        request.ProductExternalReference = productExtRef;
        // MEDIA_ID is a static field on the player activity that is read when the request is
        // built. It must be set before playback starts, or whatever value it last held is sent.
        request.MediaId = HorizonVideoPlayerActivityBase.MEDIA_ID;
        return request;
    }
}
