/*
 * Sends the SDK's web-service requests from an Android app, giving most operations an asynchronous
 * form that reports through a JsonClientDelegate and a blocking form that returns the response or
 * throws WebServiceException. Every public path first checks connectivity through the context's
 * ConnectivityManager. While the static useCDClientBaseRequest flag is set, each path also copies
 * the cached CDClientBaseRequest values into every outgoing request, and that needs a non-null
 * context. Single requests go through serviceCallAsync or serviceCall with a CoreClient or
 * MetadataClient built per call. Merged requests split into a metadata half and a core half that
 * run in parallel and are joined by a CountDownLatch of two. Stacked calls fan out every bundled
 * request against one shared response and a latch sized to the bundle, and a single lazily created
 * instance from getInstance holds the context and timeout settings.
 */
package sdk.contentdirect.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import sdk.contentdirect.common.CommonUtils;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.webservice.json.CoreClient;
import sdk.contentdirect.webservice.json.JsonClient;
import sdk.contentdirect.webservice.json.JsonClientDelegate;
import sdk.contentdirect.webservice.json.MergedClient;
import sdk.contentdirect.webservice.json.MetadataClient;
import sdk.contentdirect.webservice.json.PartialClientDelegate;
import sdk.contentdirect.webservice.json.StackedClient;
import sdk.contentdirect.webservice.json.StackedJsonClientDelegate;
import sdk.contentdirect.webservice.message.ActivateExternalContent;
import sdk.contentdirect.webservice.message.ApplyCoupon;
import sdk.contentdirect.webservice.message.CalculateOrderQuote;
import sdk.contentdirect.webservice.message.ChargePaymentInstrument;
import sdk.contentdirect.webservice.message.CoreRequestBase;
import sdk.contentdirect.webservice.message.CoreResponseBase;
import sdk.contentdirect.webservice.message.CreateHousehold;
import sdk.contentdirect.webservice.message.CreateInteraction;
import sdk.contentdirect.webservice.message.CreatePaymentInstrument;
import sdk.contentdirect.webservice.message.CreateSession;
import sdk.contentdirect.webservice.message.CreateSubscriber;
import sdk.contentdirect.webservice.message.InitiateDeviceLeave;
import sdk.contentdirect.webservice.message.LinkNewUvUser;
import sdk.contentdirect.webservice.message.MergedRequestBase;
import sdk.contentdirect.webservice.message.MergedResponseBase;
import sdk.contentdirect.webservice.message.MetadataRequestBase;
import sdk.contentdirect.webservice.message.MetadataResponseBase;
import sdk.contentdirect.webservice.message.PreviewGiftRedemptionOrder;
import sdk.contentdirect.webservice.message.RedeemGiftCard;
import sdk.contentdirect.webservice.message.RegisterDevice;
import sdk.contentdirect.webservice.message.RemoveHousehold;
import sdk.contentdirect.webservice.message.RemovePaymentInstrument;
import sdk.contentdirect.webservice.message.RetrieveCategoriesMetadata;
import sdk.contentdirect.webservice.message.RetrieveCategoryContext;
import sdk.contentdirect.webservice.message.RetrieveChannelBrandContext;
import sdk.contentdirect.webservice.message.RetrieveChannelBrandMetadata;
import sdk.contentdirect.webservice.message.RetrieveChannelContext;
import sdk.contentdirect.webservice.message.RetrieveChannelMetadata;
import sdk.contentdirect.webservice.message.RetrieveCodesMetadata;
import sdk.contentdirect.webservice.message.RetrieveDeviceJoinTrigger;
import sdk.contentdirect.webservice.message.RetrieveDevicePinStatus;
import sdk.contentdirect.webservice.message.RetrieveDevices;
import sdk.contentdirect.webservice.message.RetrieveDiscretionaryDiscountsMetadata;
import sdk.contentdirect.webservice.message.RetrieveGuideMetadata;
import sdk.contentdirect.webservice.message.RetrieveHouseholds;
import sdk.contentdirect.webservice.message.RetrieveMediaMetadata;
import sdk.contentdirect.webservice.message.RetrieveMergedCategories;
import sdk.contentdirect.webservice.message.RetrieveMergedChannels;
import sdk.contentdirect.webservice.message.RetrieveMergedPerson;
import sdk.contentdirect.webservice.message.RetrieveMergedPlaylist;
import sdk.contentdirect.webservice.message.RetrieveMergedProduct;
import sdk.contentdirect.webservice.message.RetrieveMergedProgram;
import sdk.contentdirect.webservice.message.RetrieveMergedStorefrontPage;
import sdk.contentdirect.webservice.message.RetrievePaymentInstrument;
import sdk.contentdirect.webservice.message.RetrievePeopleForBrowseMetadata;
import sdk.contentdirect.webservice.message.RetrievePersonMetadata;
import sdk.contentdirect.webservice.message.RetrievePlaylistContext;
import sdk.contentdirect.webservice.message.RetrievePlaylistMetadata;
import sdk.contentdirect.webservice.message.RetrieveProductContext;
import sdk.contentdirect.webservice.message.RetrieveProductMetadata;
import sdk.contentdirect.webservice.message.RetrieveProgramContext;
import sdk.contentdirect.webservice.message.RetrieveProgramMetadata;
import sdk.contentdirect.webservice.message.RetrieveRelatedAirings;
import sdk.contentdirect.webservice.message.RetrieveSearchSuggestionsMetadata;
import sdk.contentdirect.webservice.message.RetrieveStorefrontPageContext;
import sdk.contentdirect.webservice.message.RetrieveStorefrontPageMetadata;
import sdk.contentdirect.webservice.message.RetrieveSubscriber;
import sdk.contentdirect.webservice.message.RetrieveSubscriberContext;
import sdk.contentdirect.webservice.message.RetrieveUvUser;
import sdk.contentdirect.webservice.message.RetrieveWallet;
import sdk.contentdirect.webservice.message.SearchCatalog;
import sdk.contentdirect.webservice.message.SearchContentViews;
import sdk.contentdirect.webservice.message.SearchList;
import sdk.contentdirect.webservice.message.SearchLocker;
import sdk.contentdirect.webservice.message.SearchProductsByChannel;
import sdk.contentdirect.webservice.message.SearchProductsByCoupon;
import sdk.contentdirect.webservice.message.StackedRequestBase;
import sdk.contentdirect.webservice.message.StackedResponseBase;
import sdk.contentdirect.webservice.message.SubmitAnonymousGiftOrder;
import sdk.contentdirect.webservice.message.SubmitAnonymousOrder;
import sdk.contentdirect.webservice.message.SubmitGiftOrder;
import sdk.contentdirect.webservice.message.SubmitGiftRedemptionOrder;
import sdk.contentdirect.webservice.message.SubmitOrder;
import sdk.contentdirect.webservice.message.SubmitRemoveOrder;
import sdk.contentdirect.webservice.message.UnregisterDevice;
import sdk.contentdirect.webservice.message.UpdateContentProgress;
import sdk.contentdirect.webservice.message.UpdateDevice;
import sdk.contentdirect.webservice.message.UpdateDevicePin;
import sdk.contentdirect.webservice.message.UpdateHousehold;
import sdk.contentdirect.webservice.message.UpdateHouseholdMembers;
import sdk.contentdirect.webservice.message.UpdateList;
import sdk.contentdirect.webservice.message.UpdatePaymentInstrument;
import sdk.contentdirect.webservice.message.UpdateProductRating;
import sdk.contentdirect.webservice.message.UpdateSubscriber;
import sdk.contentdirect.webservice.message.ValidateEntitlements;
import sdk.contentdirect.webservice.message.ValidatePaymentInstrument;
import sdk.contentdirect.webservice.message.ValidateUvUser;
import sdk.contentdirect.webservice.message.ViewContent;
import sdk.contentdirect.webservice.message.WebServicesRequestBase;
import sdk.contentdirect.webservice.message.WebServicesResponseBase;
import sdk.contentdirect.webservice.util.Fault;
import sdk.contentdirect.webservice.util.WebServiceException;

/**
 * Callers that use getInstance share one object, so its context and timeout fields act as settings
 * for all of them. The public static fields below are plain mutable statics:
 * useCDClientBaseRequest is read on every call, and the timeout defaults are read when an instance
 * is built.
 */
public class CDWebServiceClient {
    public static String LOG_TAG   = "CDWebServiceClient";

    /**
     * Copied once from CommonUtils when this class is initialized; reassigning these fields here
     * does not write back to CommonUtils.
     */
    public static int sdkVersionInt = CommonUtils.SDK_VERSION_INT;
    public static String sdkVersion = CommonUtils.SDK_VERSION;

    /**
     * Read at the start of every call path, so changing it affects all later requests from every
     * instance. While true, each request, each merged half and each bundled request is overwritten
     * with the cached base values, and a null context makes the call fail with a GeneralException.
     * While false, requests are sent exactly as the caller built them.
     */
    public static boolean useCDClientBaseRequest = true;

    /**
     * Starting values only: each instance copies them into socketTimeout and connectTimeout when
     * it is built, so reassigning these statics later leaves existing instances unchanged. In
     * milliseconds, 60 * 1000 is 60000 and 10 * 1000 below is 10000.
     */
    public static int DEFAULT_HTTP_SOCKET_TIMEOUT = 60 * 1000;      // Default: timeout at 60 seconds
    public static int DEFAULT_HTTP_CONN_TIMEOUT = 10 * 1000;        // Default: timeout at 10 seconds

    /**
     * Holds the one instance that getInstance hands out; it stays null until the first getInstance
     * call, and the only assignment in this class is the lazy creation there.
     */
    protected static CDWebServiceClient mInstance = null;
    /**
     * Used for the connectivity check, for the cached base request and for every client built per
     * call. It may be null: the connectivity check then assumes a network, and base-request
     * syncing then fails the call.
     */
    protected Context mContext;

    /**
     * Per-instance timeouts in milliseconds, seeded from the static defaults; the setters store
     * any int as given, with no range check, so zero or negative values pass through.
     */
    private int socketTimeout = DEFAULT_HTTP_SOCKET_TIMEOUT;
    private int connectTimeout = DEFAULT_HTTP_CONN_TIMEOUT;

    /**
     * Protected, so outside code goes through getInstance or a subclass; the context goes through
     * setContext, which accepts null.
     */
    protected CDWebServiceClient(Context aContext) {
        setContext(aContext);
    }

    /* Singleton */
    public static CDWebServiceClient getInstance(Context aContext) {
        // The first call creates the instance with its context. Later calls return that same
        // instance and ignore aContext, so a different context has to be installed with
        // setContext.
        if (mInstance == null) {
            mInstance = new CDWebServiceClient(aContext);
        }

        return mInstance;
    }

    /* Getters / Setters */

    /**
     * Set Application Context
     * Required if you are caching details about the client
     * Such as Base Request details.
     * @param aContext (Application Context)
     */
    public void setContext(Context aContext) {
        // Takes effect for every call made afterwards, because each call reads mContext afresh;
        // since getInstance shares one instance, this also changes the context seen by every other
        // holder of it.
        mContext = aContext;
    }

    // Sets the HTTP socket timeout.
    public void setHttpSocketTimeout (int ms) {
        // Stores the value unchanged; there is no lower or upper bound.
        socketTimeout = ms;
    }
    // Returns the HTTP socket timeout.
    public int getHttpSocketTimeout () {
        return socketTimeout;
    }

    // getHttpTimeout - Returns the HTTP connection timeout.
    public int getHttpTimeout(){return connectTimeout;}
    // setHttpTimeout - Sets the HTTP connection timeout.
    public void setHttpTimeout(int ms){this.connectTimeout = ms;}

    /* Helpers */

    /**
     * serviceCallAsync - Asynchronous Service Call
     */
    protected <R extends WebServicesRequestBase, S extends WebServicesResponseBase>
    void serviceCallAsync(final R aRequest, JsonClientDelegate<S> aDelegate, JsonClient<R, S> aClient) {
        // The order matters: the connectivity check runs before any base-request sync, and both
        // run before anything is sent, so a failed check never sends the request. Only
        // WebServiceException is caught and routed to the delegate; any other exception thrown
        // inside the try leaves this method.
        try {
            // If we do not have a network connection, 
            // return the error and don't make the request.
            if(!isNetworkAvailable()) {
                // If we called into the delegate, provide them the error
                if(aDelegate != null ) {
                    // This error is delivered on the caller's thread before serviceCallAsync
                    // returns. With a null delegate it is dropped, and since the method returns
                    // void the caller gets no signal at all.
                    aDelegate.OnRequestError(new WebServiceException(
                            "Network connection not available.",
                            WebServiceException.CDWebServiceExceptionType.NetworkNotAvailableException)
                    );
                }
                // Returning here means the client is never asked to send, so the delegate sees
                // this single error and nothing else from this call.
                return;
            }

            // If CDClientBaseRequest caching is set to true then
            // modify the request object with the cached base request values.
            // if set to false, expect the values to already be set in the request.
            if(useCDClientBaseRequest) {
                // The context check sits inside the flag check, so a null context is an error only
                // while base-request syncing is on. Example: flag true and mContext null —
                // isNetworkAvailable logs and returns true, then this branch reports a
                // GeneralException and nothing is sent.
                if(mContext != null) {
                    // Sync the cached base request data into the request.
                    CDClientBaseRequest.getInstance(mContext).sync(aRequest);
                } else {
                    // Report the error to the delegate, if there is one
                    if(aDelegate != null ) {
                        aDelegate.OnRequestError(new WebServiceException(
                                "Must set the application context for the CDWebserviceClient to use cached base request data.",
                                WebServiceException.CDWebServiceExceptionType.GeneralException)
                        );
                    }
                    return;
                }
            }

            // Send the request to the server and attempt to process the response.
            // Exception handling will go through the delegate.OnRequestError method.
            aClient.sendRequestAsync(aDelegate);
        } catch (WebServiceException wsEx) {
            // Report the error to the delegate, if there is one
            if(aDelegate != null ) {
                // Covers failures raised by the sync step as well as by sendRequestAsync; with a
                // null delegate they are discarded.
                aDelegate.OnRequestError(wsEx);
            }
        }
    }

    /**
     * Asynchronous merged call. It starts the metadata half and the core half of the merged
     * request. It then gives the merged client the shared response and a latch counting both
     * halves, and the merged client reports to aDelegate. The half callbacks count down on success
     * and on failure alike, and their errors land in the fault of the shared response.
     */
    private <R extends WebServicesRequestBase, S extends WebServicesResponseBase,
            RM extends MetadataRequestBase, SM extends MetadataResponseBase,
            RC extends CoreRequestBase, SC extends CoreResponseBase>
    void mergedServiceCallAsync(final R aRequest, 
                                JsonClientDelegate<S> aDelegate, 
                                MergedClient<R, S> aClient) {
        // Created before the try so the catch block can drain it. Its count of two matches the two
        // halves, and each half callback counts down once whether it succeeds or fails. On the
        // early returns for no network or no context no half has started, and the latch is simply
        // dropped.
        CountDownLatch latch = new CountDownLatch(2);
        try 
        {
            // The caller must pass a MergedRequestBase: the catch below handles only
            // WebServiceException, so any other request type makes this cast throw
            // ClassCastException out of the method.
            MergedRequestBase mergedRequest = (MergedRequestBase)aRequest;
            // If we do not have a network connection, 
            // return the error and don't make the request.
            if(!isNetworkAvailable()) {
                // If we called into the delegate, provide them the error
                if(aDelegate != null ) {
                    aDelegate.OnRequestError(new WebServiceException(
                            "Network connection not available.",
                            WebServiceException.CDWebServiceExceptionType.NetworkNotAvailableException)
                    );
                }
                return;
            }

            // If CDClientBaseRequest caching is set to true then
            // modify the request objects with the cached base request values.
            // if set to false, expect the values to already be set in the request.
            if(useCDClientBaseRequest) {
                if(mContext != null) {
                    // Sync the cached base request data into both sub-requests.
                    CDClientBaseRequest.getInstance(mContext).sync(mergedRequest.coreRequest);
                    // Only the two halves are synced; the merged wrapper aRequest itself is not
                    // passed to sync.
                    CDClientBaseRequest.getInstance(mContext).sync(mergedRequest.metaRequest);
                } else {
                    // Report the error to the delegate, if there is one
                    if(aDelegate != null ) {
                        aDelegate.OnRequestError(new WebServiceException(
                                "Must set the application context for the CDWebserviceClient to use cached base request data.",
                                WebServiceException.CDWebServiceExceptionType.GeneralException)
                        );
                    }
                    return;
                }
            }

            // One response instance is shared by both halves. metaResponse and coreResponse are
            // filled from different callbacks, and the fault holds whichever half failed last.
            WebServicesResponseBase empty = aRequest.getEmptyResponse();
            // getEmptyResponse of a merged request has to return a MergedResponseBase. Both
            // callbacks write into this one object, and the same object is what the merged client
            // receives below.
            MergedResponseBase emptyMResponse = ((MergedResponseBase)empty);

            // The callbacks capture empty, emptyMResponse and latch, which are effectively final
            // locals, so they can still run after this method has returned.
            JsonClientDelegate deleg = new JsonClientDelegate<MetadataResponseBase>(mContext) {
                @Override
                public final void OnRequestSuccessful(MetadataResponseBase aResponse) {
                    emptyMResponse.metaResponse = aResponse;
                    latch.countDown();
                }

                @Override
                public final void OnRequestError(WebServiceException wsEx) {
                    // A failure overwrites any fault already stored and counts down just like a
                    // success, so the latch reaches zero even when both halves fail. The latch
                    // alone does not tell success from failure; the fault field does.
                    empty.fault = new Fault(wsEx);
                    latch.countDown();
                }
            };
            // The half is sent straight through MetadataClient rather than serviceCallAsync, so it
            // gets no second connectivity check or sync; that work was done above for both halves.
            // If sendRequestAsync throws WebServiceException, the core half below is never started
            // and the catch drains the latch.
            MetadataClient m = new MetadataClient<>(mergedRequest.metaRequest, mContext);
            m.sendRequestAsync(deleg);

            JsonClientDelegate dele = new JsonClientDelegate<CoreResponseBase>(mContext)
            {
                @Override
                public final void OnRequestSuccessful(CoreResponseBase aResponse) {
                    emptyMResponse.coreResponse = aResponse;
                    latch.countDown();
                }

                @Override
                public final void OnRequestError(WebServiceException wsEx) {

                    empty.fault = new Fault(wsEx);
                    latch.countDown();
                }
            };
            // Both halves are in flight before the merged client is called, so their callbacks may
            // already have fired by then; the latch count records those finished halves for the
            // merged client.
            CoreClient t = new CoreClient<>(mergedRequest.coreRequest, mContext);
            t.sendRequestAsync(dele);

            // Pass the shared response and the latch of both sub-requests to the merged client.
            // Exception handling will go through the delegate.OnRequestError method.
            ((MergedClient) aClient).sendRequestsAsync(empty, aDelegate, latch);
        } catch (WebServiceException wsEx) {
            // Draining to zero releases anything already waiting on this latch. countDown on a
            // latch already at zero does nothing, so a half callback that fires later still counts
            // down without effect. Example: metadata sent, core send throws — the count goes from
            // 2 (or 1, if metadata already answered) to 0 here.
            while(latch.getCount() > 0)
                latch.countDown();
            // Report the error to the delegate, if there is one
            if(aDelegate != null ) {
                aDelegate.OnRequestError(wsEx);
            }
        }
    }
    

    /**
     * serviceCall - Synchronous Service Call
     */
    protected <R extends WebServicesRequestBase, S extends WebServicesResponseBase>
    S serviceCall(R aRequest, Class<S> aClass, JsonClient<R, S> aClient) throws WebServiceException {
        // If we do not have a network connection,
        // return the error and don't make the request.
        if(!isNetworkAvailable()) {
            // Blocking counterpart of serviceCallAsync with the same order of checks; every
            // failure is thrown to the caller instead of going to a delegate, so no error is
            // silently dropped.
            throw new WebServiceException(
                    "Network connection not available.",
                    WebServiceException.CDWebServiceExceptionType.NetworkNotAvailableException);
        }

        // If you set to use a cached Base Request then
        // overwrite the base data in the request object
        if(useCDClientBaseRequest) {
            // As in the async path, a null context matters only while base-request syncing is on;
            // with the flag off the request is sent untouched.
            if(mContext != null) {
	            // Sync the cached base request data into the request.
                CDClientBaseRequest.getInstance(mContext).sync(aRequest);
            } else {
                // Throw Exception
                throw new WebServiceException(
                        "Must set the application context for the CDWebserviceClient to use cached base request data.",
                        WebServiceException.CDWebServiceExceptionType.GeneralException);
            }
        }

        // Runs on the calling thread. The generic bounds tie aClass to the client's response type,
        // so the returned value is already typed as S; a WebServiceException from sendRequest
        // reaches the caller unchanged.
        return aClient.sendRequest(aClass);
    }

    /**
     * Synchronous merged call. It sends the metadata and core halves of the merged request in
     * parallel, then blocks the calling thread until both have answered or one minute has passed.
     * If one half fails, nothing is thrown: the fault is stored in the fault of the returned
     * response and the merge step is skipped. This method throws only for a missing network, a
     * missing context, a timeout, an exception while sending a half, or an exception from the wait
     * or the merge.
     */
    private <R extends WebServicesRequestBase, S extends WebServicesResponseBase,
            RM extends MetadataRequestBase, SM extends MetadataResponseBase,
            RC extends CoreRequestBase, SC extends CoreResponseBase>
    S mergedServiceCall(R aRequest) throws WebServiceException {
        // The cast comes first, so a request that is not a MergedRequestBase fails with
        // ClassCastException before any network check.
        MergedRequestBase mergedRequest = (MergedRequestBase)aRequest;
        // If we do not have a network connection,
        // return the error and don't make the request.
        if(!isNetworkAvailable()) {
            throw new WebServiceException(
                    "Network connection not available.",
                    WebServiceException.CDWebServiceExceptionType.NetworkNotAvailableException);
        }

        // If you set to use a cached Base Request then
        // overwrite the base data in the request objects
        if(useCDClientBaseRequest) {
            if(mContext != null) {
                // Sync the cached base request data into both sub-requests.
                CDClientBaseRequest.getInstance(mContext).sync(mergedRequest.coreRequest);
                // Only the halves are synced here as well; the merged wrapper aRequest is not.
                CDClientBaseRequest.getInstance(mContext).sync(mergedRequest.metaRequest);
            } else {
                // Throw Exception
                throw new WebServiceException(
                        "Must set the application context for the CDWebserviceClient to use cached base request data.",
                        WebServiceException.CDWebServiceExceptionType.GeneralException);
            }
        } 
        // One count per half. Trace: metadata succeeds (2 to 1) and core fails (1 to 0); await
        // returns, a fault is present, the merge is skipped, and the caller gets metaResponse
        // filled and the core error in fault.
        CountDownLatch latch = new CountDownLatch(2);
        // The single response object shared by both callbacks and returned to the caller.
        final WebServicesResponseBase empty = aRequest.getEmptyResponse();
        final MergedResponseBase mResponse = ((MergedResponseBase)empty);

        // Each callback only stores its result or fault and then counts down. Because actions
        // before countDown happen-before a successful return from await, the waiting code below
        // sees those writes.
        JsonClientDelegate dele = new JsonClientDelegate<MetadataResponseBase>(mContext) {
            @Override
            public final void OnRequestSuccessful(MetadataResponseBase aResponse) {
                mResponse.metaResponse = aResponse;
                latch.countDown();
            }

            @Override
            public final void OnRequestError(WebServiceException wsEx) {
                empty.fault = new Fault(wsEx);
                latch.countDown();
            }
        };
        // Sent directly, not through serviceCallAsync. A WebServiceException thrown while starting
        // this half is not caught here: it leaves the method before the core half starts, and the
        // latch is abandoned.
        MetadataClient m = new MetadataClient<>(mergedRequest.metaRequest, mContext);
        m.sendRequestAsync(dele);

        JsonClientDelegate del = new JsonClientDelegate<CoreResponseBase>(mContext) {
            @Override
            public final void OnRequestSuccessful(CoreResponseBase aResponse) {
                mResponse.coreResponse = aResponse;
                latch.countDown();
            }

            @Override
            public final void OnRequestError(WebServiceException wsEx) {
                empty.fault = new Fault(wsEx);
                latch.countDown();
            }
        };
        // The core half starts only after the metadata half has been handed off; both then run
        // while this thread waits below.
        CoreClient t = new CoreClient<>(mergedRequest.coreRequest, mContext);
        t.sendRequestAsync(del);

        // Everything from the wait through the merge is wrapped, so any exception, checked or not,
        // reaches the caller as a WebServiceException.
        try {
            // Wait up to one minute for both sub-requests to finish
            latch.await(1, TimeUnit.MINUTES);
            // The remaining count, rather than the boolean from await, decides the outcome. A
            // count above zero after one minute means at least one half never reported. Example:
            // only core answered, so the count is 1 and TimeoutException is raised and then
            // wrapped below.
            if(latch.getCount() != 0)
                throw new TimeoutException("Merged has timed out.");
                
            // mergeResponses runs only when neither half stored a fault and the response asks for
            // it through shouldMerge. Otherwise the two halves are returned side by side, as the
            // callbacks left them.
            if(empty.fault == null)
                if(mResponse.shouldMerge)
                    mResponse.mergeResponses();
        }
        catch (Exception e) {
            // The new exception carries only the message text, which getLocalizedMessage may
            // return as null; the cause is kept in originalException. An InterruptedException from
            // await is wrapped here in the same way.
            WebServiceException ex = new WebServiceException(e.getLocalizedMessage());
            ex.originalException = e;
            throw ex;
        }


        // Unchecked cast: it is erased here, so a mismatch between getEmptyResponse and the
        // caller's expected type shows up as ClassCastException at the call site, not in this
        // method.
        return (S)empty;
    }


    /**
     * isNetworkAvailable - check if a network connection is available
     */
    private boolean isNetworkAvailable()
    {
        // If Application Context is set
        if(mContext != null) {
	        SdkLog.getLogger().log(Level.FINE, "mContext not null");
	        // Make sure we have a network connection before making the call
	        ConnectivityManager cm =
	                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

	        // getActiveNetworkInfo returns null when there is no active network, which the check
	        // below treats as offline; the call needs the ACCESS_NETWORK_STATE permission.
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();

	        // Both conditions are needed: a network can be known to the system but not yet
	        // connected, in which case this returns false.
	        return (netInfo != null && netInfo.isConnected());
		} else {
			SdkLog.getLogger().log(Level.FINE, "mContext is null");
			// Log a stack trace of the caller, then assume the network is available
			try {
				// The SEVERE entry has an empty message; its content is the captured stack, which
				// shows the call path that reached this point without a context.
				throw new Exception();
			} catch(Exception ex) {
				SdkLog.getLogger().log(Level.SEVERE, "", ex);
			}
			// Assuming a network lets a context-free call continue. With useCDClientBaseRequest
			// true it still fails at the context check; with it false, the request goes on to the
			// client.
			return true;
		}
    }

    /* Service Methods */

    public void ActivateExternalContent(final ActivateExternalContent.Request aRequest,
                                        JsonClientDelegate<ActivateExternalContent.Response> aDelegate) {
        // The core-service wrappers that follow all share this shape. A new CoreClient is built
        // per call from the request and the context current at that moment, and serviceCallAsync
        // then does the checks and the sending; the method returns at once and the outcome arrives
        // through aDelegate.
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public ActivateExternalContent.Response ActivateExternalContentSync(final ActivateExternalContent.Request aRequest) throws WebServiceException {
        // Blocking pair of the method above: it returns the parsed response or throws, and the
        // Response.class argument fixes the type that serviceCall returns.
        return serviceCall(aRequest, ActivateExternalContent.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void ApplyCoupon(final ApplyCoupon.Request aRequest,
                            JsonClientDelegate<ApplyCoupon.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public ApplyCoupon.Response ApplyCouponSync(final ApplyCoupon.Request aRequest) throws WebServiceException {
        // The base-request sync writes into aRequest itself, so a request object reused across
        // calls keeps the last synced base values. The final modifier only stops reassignment of
        // the parameter, not changes to the object.
        return serviceCall(aRequest, ApplyCoupon.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void CalculateOrderQuote(final CalculateOrderQuote.Request aRequest,
                                    JsonClientDelegate<CalculateOrderQuote.Response> aDelegate) {
        // A null aDelegate is accepted: the request is still passed to the client, but any error
        // raised before or during sending is discarded.
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public CalculateOrderQuote.Response CalculateOrderQuoteSync(final CalculateOrderQuote.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, CalculateOrderQuote.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void ChargePaymentInstrument(final ChargePaymentInstrument.Request aRequest,
                                        JsonClientDelegate<ChargePaymentInstrument.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public ChargePaymentInstrument.Response ChargePaymentInstrumentSync(final ChargePaymentInstrument.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, ChargePaymentInstrument.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void CreateHousehold(final CreateHousehold.Request aRequest,
                                JsonClientDelegate<CreateHousehold.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public CreateHousehold.Response CreateHouseholdSync(final CreateHousehold.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, CreateHousehold.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void CreateInteraction(final CreateInteraction.Request aRequest,
                                  JsonClientDelegate<CreateInteraction.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public CreateInteraction.Response CreateInteractionSync(final CreateInteraction.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, CreateInteraction.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void CreatePaymentInstrument(final CreatePaymentInstrument.Request aRequest,
                                        JsonClientDelegate<CreatePaymentInstrument.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public CreatePaymentInstrument.Response CreatePaymentInstrumentSync(final CreatePaymentInstrument.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, CreatePaymentInstrument.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void CreateSession(final CreateSession.Request aRequest,
                              JsonClientDelegate<CreateSession.Response> aDelegate) {
        // Errors found up front, such as no connectivity or a missing context, reach the delegate
        // before this method returns; only the server round trip completes later.
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public CreateSession.Response CreateSessionSync(final CreateSession.Request aRequest) throws WebServiceException {
        // With no network this throws a WebServiceException of type NetworkNotAvailableException
        // before any client work, so the request is never sent.
        return serviceCall(aRequest, CreateSession.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void CreateSubscriber(final CreateSubscriber.Request aRequest,
                                 JsonClientDelegate<CreateSubscriber.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public CreateSubscriber.Response CreateSubscriberSync(final CreateSubscriber.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, CreateSubscriber.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void InitiateDeviceLeave(final InitiateDeviceLeave.Request aRequest,
                                    JsonClientDelegate<InitiateDeviceLeave.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public InitiateDeviceLeave.Response InitiateDeviceLeaveSync(final InitiateDeviceLeave.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, InitiateDeviceLeave.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void LinkNewUvUser(final LinkNewUvUser.Request aRequest,
                              JsonClientDelegate<LinkNewUvUser.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public LinkNewUvUser.Response LinkNewUvUserSync(final LinkNewUvUser.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, LinkNewUvUser.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void PreviewGiftRedemptionOrder(final PreviewGiftRedemptionOrder.Request aRequest,
                                           JsonClientDelegate<PreviewGiftRedemptionOrder.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public PreviewGiftRedemptionOrder.Response PreviewGiftRedemptionOrderSync(final PreviewGiftRedemptionOrder.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, PreviewGiftRedemptionOrder.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RedeemGiftCard(final RedeemGiftCard.Request aRequest,
                                           JsonClientDelegate<RedeemGiftCard.Response> aDelegate) {
        // Arguments are evaluated before serviceCallAsync runs, so the CoreClient is constructed
        // from aRequest before the base-request sync writes into that request.
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RedeemGiftCard.Response RedeemGiftCardSync(final RedeemGiftCard.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RedeemGiftCard.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RegisterDevice(final RegisterDevice.Request aRequest,
                               JsonClientDelegate<RegisterDevice.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RegisterDevice.Response RegisterDeviceSync(final RegisterDevice.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RegisterDevice.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RemoveHousehold(final RemoveHousehold.Request aRequest,
                                JsonClientDelegate<RemoveHousehold.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RemoveHousehold.Response RemoveHouseholdSync(final RemoveHousehold.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RemoveHousehold.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RemovePaymentInstrument(final RemovePaymentInstrument.Request aRequest,
                                        JsonClientDelegate<RemovePaymentInstrument.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RemovePaymentInstrument.Response RemovePaymentInstrumentSync(final RemovePaymentInstrument.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RemovePaymentInstrument.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RetrieveCategoryContext(final RetrieveCategoryContext.Request aRequest,
                                        JsonClientDelegate<RetrieveCategoryContext.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RetrieveCategoryContext.Response RetrieveCategoryContextSync(final RetrieveCategoryContext.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveCategoryContext.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RetrieveChannelContext(final RetrieveChannelContext.Request aRequest,
                                       JsonClientDelegate<RetrieveChannelContext.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RetrieveChannelContext.Response RetrieveChannelContextSync(final RetrieveChannelContext.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveChannelContext.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RetrieveDeviceJoinTrigger(final RetrieveDeviceJoinTrigger.Request aRequest,
                                          JsonClientDelegate<RetrieveDeviceJoinTrigger.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RetrieveDeviceJoinTrigger.Response RetrieveDeviceJoinTriggerSync(final RetrieveDeviceJoinTrigger.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveDeviceJoinTrigger.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RetrieveDevices(final RetrieveDevices.Request aRequest,
                                JsonClientDelegate<RetrieveDevices.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RetrieveDevices.Response RetrieveDevicesSync(final RetrieveDevices.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveDevices.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RetrieveDevicePinStatus(final RetrieveDevicePinStatus.Request aRequest,
                                        JsonClientDelegate<RetrieveDevicePinStatus.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RetrieveDevicePinStatus.Response RetrieveDevicePinStatusSync(final RetrieveDevicePinStatus.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveDevicePinStatus.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RetrieveHouseholds(final RetrieveHouseholds.Request aRequest,
                                   JsonClientDelegate<RetrieveHouseholds.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RetrieveHouseholds.Response RetrieveHouseholdsSync(final RetrieveHouseholds.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveHouseholds.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RetrievePaymentInstrument(final RetrievePaymentInstrument.Request aRequest,
                                          JsonClientDelegate<RetrievePaymentInstrument.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RetrievePaymentInstrument.Response RetrievePaymentInstrumentSync(final RetrievePaymentInstrument.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrievePaymentInstrument.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RetrievePlaylistContext(final RetrievePlaylistContext.Request aRequest,
                                        JsonClientDelegate<RetrievePlaylistContext.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RetrievePlaylistContext.Response RetrievePlaylistContextSync(final RetrievePlaylistContext.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrievePlaylistContext.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RetrieveProgramContext(final RetrieveProgramContext.Request aRequest,
                                       JsonClientDelegate<RetrieveProgramContext.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RetrieveProgramContext.Response RetrieveProgramContextSync(final RetrieveProgramContext.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveProgramContext.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RetrieveChannelBrandContext(final RetrieveChannelBrandContext.Request aRequest,
                                            JsonClientDelegate<RetrieveChannelBrandContext.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RetrieveChannelBrandContext.Response RetrieveChannelBrandContextSync(final RetrieveChannelBrandContext.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveChannelBrandContext.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RetrieveProductContext(final RetrieveProductContext.Request aRequest,
                                       JsonClientDelegate<RetrieveProductContext.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RetrieveProductContext.Response RetrieveProductContextSync(final RetrieveProductContext.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveProductContext.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RetrieveStorefrontPageContext(final RetrieveStorefrontPageContext.Request aRequest,
                                              JsonClientDelegate<RetrieveStorefrontPageContext.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RetrieveStorefrontPageContext.Response RetrieveStorefrontPageContextSync(final RetrieveStorefrontPageContext.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveStorefrontPageContext.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RetrieveSubscriber(final RetrieveSubscriber.Request aRequest,
                                   JsonClientDelegate<RetrieveSubscriber.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RetrieveSubscriber.Response RetrieveSubscriberSync(final RetrieveSubscriber.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveSubscriber.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RetrieveSubscriberContext(final RetrieveSubscriberContext.Request aRequest,
                                          JsonClientDelegate<RetrieveSubscriberContext.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RetrieveSubscriberContext.Response RetrieveSubscriberContextSync(final RetrieveSubscriberContext.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveSubscriberContext.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RetrieveUvUser(final RetrieveUvUser.Request aRequest,
                               JsonClientDelegate<RetrieveUvUser.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RetrieveUvUser.Response RetrieveUvUserSync(final RetrieveUvUser.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveUvUser.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void SearchCatalog(final SearchCatalog.Request aRequest,
                              JsonClientDelegate<SearchCatalog.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public SearchCatalog.Response SearchCatalogSync(final SearchCatalog.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, SearchCatalog.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void SearchContentViews(final SearchContentViews.Request aRequest,
                                   JsonClientDelegate<SearchContentViews.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public SearchContentViews.Response SearchContentViewsSync(final SearchContentViews.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, SearchContentViews.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void SearchLocker(final SearchLocker.Request aRequest,
                             JsonClientDelegate<SearchLocker.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public SearchLocker.Response SearchLockerSync(final SearchLocker.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, SearchLocker.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void SearchProductsByChannel(final SearchProductsByChannel.Request aRequest,
                                        JsonClientDelegate<SearchProductsByChannel.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public SearchProductsByChannel.Response SearchProductsByChannelSync(final SearchProductsByChannel.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, SearchProductsByChannel.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void SearchProductsByCoupon(final SearchProductsByCoupon.Request aRequest,
                                       JsonClientDelegate<SearchProductsByCoupon.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public SearchProductsByCoupon.Response SearchProductsByCouponSync(final SearchProductsByCoupon.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, SearchProductsByCoupon.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void SearchList(final SearchList.Request aRequest,
                           JsonClientDelegate<SearchList.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public SearchList.Response SearchListSync(final SearchList.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, SearchList.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void SubmitAnonymousGiftOrder(final SubmitAnonymousGiftOrder.Request aRequest,
                                         JsonClientDelegate<SubmitAnonymousGiftOrder.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public SubmitAnonymousGiftOrder.Response SubmitAnonymousGiftOrderSync(final SubmitAnonymousGiftOrder.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, SubmitAnonymousGiftOrder.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void SubmitGiftOrder(final SubmitGiftOrder.Request aRequest,
                                JsonClientDelegate<SubmitGiftOrder.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public SubmitGiftOrder.Response SubmitGiftOrderSync(final SubmitGiftOrder.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, SubmitGiftOrder.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void SubmitGiftRedemptionOrder(final SubmitGiftRedemptionOrder.Request aRequest,
                                          JsonClientDelegate<SubmitGiftRedemptionOrder.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public SubmitGiftRedemptionOrder.Response SubmitGiftRedemptionOrderSync(final SubmitGiftRedemptionOrder.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, SubmitGiftRedemptionOrder.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void SubmitAnonymousOrder (final SubmitAnonymousOrder.Request aRequest,
                                      JsonClientDelegate<SubmitAnonymousOrder.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public SubmitAnonymousOrder.Response SubmitAnonymousOrderSync (final SubmitAnonymousOrder.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, SubmitAnonymousOrder.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void SubmitOrder(final SubmitOrder.Request aRequest,
                            JsonClientDelegate<SubmitOrder.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public SubmitOrder.Response SubmitOrderSync(final SubmitOrder.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, SubmitOrder.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void SubmitRemoveOrder(final SubmitRemoveOrder.Request aRequest,
                                  JsonClientDelegate<SubmitRemoveOrder.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public SubmitRemoveOrder.Response SubmitRemoveOrderSync(final SubmitRemoveOrder.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, SubmitRemoveOrder.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void UnregisterDevice(final UnregisterDevice.Request aRequest,
                                 JsonClientDelegate<UnregisterDevice.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public UnregisterDevice.Response UnregisterDeviceSync(final UnregisterDevice.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, UnregisterDevice.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void UpdateContentProgress(final UpdateContentProgress.Request aRequest,
                                      JsonClientDelegate<UpdateContentProgress.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public UpdateContentProgress.Response UpdateContentProgressSync(final UpdateContentProgress.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, UpdateContentProgress.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void UpdateDevice(final UpdateDevice.Request aRequest,
                             JsonClientDelegate<UpdateDevice.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public UpdateDevice.Response UpdateDeviceSync(final UpdateDevice.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, UpdateDevice.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void UpdateDevicePin(final UpdateDevicePin.Request aRequest,
                                JsonClientDelegate<UpdateDevicePin.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public UpdateDevicePin.Response UpdateDevicePinSync(final UpdateDevicePin.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, UpdateDevicePin.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void UpdateProductRating(final UpdateProductRating.Request aRequest,
                                    JsonClientDelegate<UpdateProductRating.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public void UpdateHousehold(final UpdateHousehold.Request aRequest,
                                JsonClientDelegate<UpdateHousehold.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public UpdateHousehold.Response UpdateHouseholdSync(final UpdateHousehold.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, UpdateHousehold.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void UpdateHouseholdMembers(final UpdateHouseholdMembers.Request aRequest,
                                       JsonClientDelegate<UpdateHouseholdMembers.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public UpdateHouseholdMembers.Response UpdateHouseholdMembersSync(final UpdateHouseholdMembers.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, UpdateHouseholdMembers.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void UpdatePaymentInstrument(final UpdatePaymentInstrument.Request aRequest,
                                        JsonClientDelegate<UpdatePaymentInstrument.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public UpdatePaymentInstrument.Response UpdatePaymentInstrumentSync(final UpdatePaymentInstrument.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, UpdatePaymentInstrument.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void UpdateSubscriber(final UpdateSubscriber.Request aRequest,
                                 JsonClientDelegate<UpdateSubscriber.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public UpdateSubscriber.Response UpdateSubscriberSync(final UpdateSubscriber.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, UpdateSubscriber.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void UpdateList(final UpdateList.Request aRequest,
                           JsonClientDelegate<UpdateList.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public UpdateList.Response UpdateListSync(final UpdateList.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, UpdateList.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void ValidateEntitlements(final ValidateEntitlements.Request aRequest,
                                     JsonClientDelegate<ValidateEntitlements.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public ValidateEntitlements.Response ValidateEntitlementsSync(final ValidateEntitlements.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, ValidateEntitlements.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void ValidatePaymentInstrument(final ValidatePaymentInstrument.Request aRequest,
                                          JsonClientDelegate<ValidatePaymentInstrument.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public ValidatePaymentInstrument.Response ValidatePaymentInstrumentSync(final ValidatePaymentInstrument.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, ValidatePaymentInstrument.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void ValidateUvUser(final ValidateUvUser.Request aRequest,
                               JsonClientDelegate<ValidateUvUser.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    /**
     * The synchronous form of ValidateUvUser is this method named ViewContentSync. It takes a
     * ValidateUvUser.Request, and it coexists with the ViewContentSync below because the parameter
     * types differ.
     */
    public ValidateUvUser.Response ViewContentSync(final ValidateUvUser.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, ValidateUvUser.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void ViewContent(final ViewContent.Request aRequest,
                            JsonClientDelegate<ViewContent.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public ViewContent.Response ViewContentSync(final ViewContent.Request aRequest) throws WebServiceException {
        // Overload of the method above: a call passing a ViewContent.Request binds here, and one
        // passing a ValidateUvUser.Request binds there, chosen by parameter type at compile time.
        return serviceCall(aRequest, ViewContent.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RetrieveCategoriesMetadata(final RetrieveCategoriesMetadata.Request aRequest, JsonClientDelegate<RetrieveCategoriesMetadata.Response> aDelegate) {
        // The metadata wrappers from here on use MetadataClient instead of CoreClient. The checks,
        // base-request sync and error routing are the same as for the core calls, because both go
        // through serviceCallAsync or serviceCall.
        serviceCallAsync(aRequest, aDelegate, new MetadataClient<>(aRequest, mContext));
    }

    public RetrieveCategoriesMetadata.Response RetrieveCategoriesMetadataSync(final RetrieveCategoriesMetadata.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveCategoriesMetadata.Response.class, new MetadataClient<>(aRequest, mContext));
    }

    public void RetrieveChannelMetadata(final RetrieveChannelMetadata.Request aRequest, JsonClientDelegate<RetrieveChannelMetadata.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new MetadataClient<>(aRequest, mContext));
    }

    public RetrieveChannelMetadata.Response RetrieveChannelMetadataSync(final RetrieveChannelMetadata.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveChannelMetadata.Response.class, new MetadataClient<>(aRequest, mContext));
    }

    public void RetrieveGuideMetadata(final RetrieveGuideMetadata.Request aRequest, JsonClientDelegate<RetrieveGuideMetadata.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new MetadataClient<>(aRequest, mContext));
    }

    public RetrieveGuideMetadata.Response RetrieveGuideMetadataSync(final RetrieveGuideMetadata.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveGuideMetadata.Response.class, new MetadataClient<>(aRequest, mContext));
    }

    public void RetrieveCodesMetadata(final RetrieveCodesMetadata.Request aRequest, JsonClientDelegate<RetrieveCodesMetadata.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new MetadataClient<>(aRequest, mContext));
    }

    public RetrieveCodesMetadata.Response RetrieveCodesMetadataSync(final RetrieveCodesMetadata.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveCodesMetadata.Response.class, new MetadataClient<>(aRequest, mContext));
    }

    public void RetrieveDiscretionaryDiscountsMetadata(final RetrieveDiscretionaryDiscountsMetadata.Request aRequest, JsonClientDelegate<RetrieveDiscretionaryDiscountsMetadata.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new MetadataClient<>(aRequest, mContext));
    }

    public RetrieveDiscretionaryDiscountsMetadata.Response RetrieveDiscretionaryDiscountsMetadataSync(final RetrieveDiscretionaryDiscountsMetadata.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveDiscretionaryDiscountsMetadata.Response.class, new MetadataClient<>(aRequest, mContext));
    }

    public void RetrieveMediaMetadata(final RetrieveMediaMetadata.Request aRequest, JsonClientDelegate<RetrieveMediaMetadata.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new MetadataClient<>(aRequest, mContext));
    }

    public RetrieveMediaMetadata.Response RetrieveMediaMetadataSync(final RetrieveMediaMetadata.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveMediaMetadata.Response.class, new MetadataClient<>(aRequest, mContext));
    }

    public void RetrievePeopleForBrowseMetadata(final RetrievePeopleForBrowseMetadata.Request aRequest, JsonClientDelegate<RetrievePeopleForBrowseMetadata.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new MetadataClient<>(aRequest, mContext));
    }

    public RetrievePeopleForBrowseMetadata.Response RetrievePeopleForBrowseMetadataSync(final RetrievePeopleForBrowseMetadata.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrievePeopleForBrowseMetadata.Response.class, new MetadataClient<>(aRequest, mContext));
    }

    public void RetrievePersonMetadata(final RetrievePersonMetadata.Request aRequest, JsonClientDelegate<RetrievePersonMetadata.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new MetadataClient<>(aRequest, mContext));
    }

    public RetrievePersonMetadata.Response RetrievePersonMetadataSync(final RetrievePersonMetadata.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrievePersonMetadata.Response.class, new MetadataClient<>(aRequest, mContext));
    }

    public void RetrievePlaylistMetadata(final RetrievePlaylistMetadata.Request aRequest, JsonClientDelegate<RetrievePlaylistMetadata.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new MetadataClient<>(aRequest, mContext));
    }

    public RetrievePlaylistMetadata.Response RetrievePlaylistMetadataSync(final RetrievePlaylistMetadata.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrievePlaylistMetadata.Response.class, new MetadataClient<>(aRequest, mContext));
    }

    public void RetrieveProductMetadata(final RetrieveProductMetadata.Request aRequest, JsonClientDelegate<RetrieveProductMetadata.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new MetadataClient<>(aRequest, mContext));
    }

    public RetrieveProductMetadata.Response RetrieveProductMetadataSync(final RetrieveProductMetadata.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveProductMetadata.Response.class, new MetadataClient<>(aRequest, mContext));
    }

    public void RetrieveChannelBrandMetadata(final RetrieveChannelBrandMetadata.Request aRequest, JsonClientDelegate<RetrieveChannelBrandMetadata.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new MetadataClient<>(aRequest, mContext));
    }

    public RetrieveChannelBrandMetadata.Response RetrieveChannelBrandMetadataSync(final RetrieveChannelBrandMetadata.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveChannelBrandMetadata.Response.class, new MetadataClient<>(aRequest, mContext));
    }

    public void RetrieveProgramMetadata(final RetrieveProgramMetadata.Request aRequest, JsonClientDelegate<RetrieveProgramMetadata.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new MetadataClient<>(aRequest, mContext));
    }

    public RetrieveProgramMetadata.Response RetrieveProgramMetadataSync(final RetrieveProgramMetadata.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveProgramMetadata.Response.class, new MetadataClient<>(aRequest, mContext));
    }

    /**
     * Still routed through MetadataClient like the others; the Deprecated annotation only makes
     * the compiler warn callers.
     */
    @Deprecated
    public void RetrieveSearchSuggestionsMetadata(final RetrieveSearchSuggestionsMetadata.Request aRequest, JsonClientDelegate<RetrieveSearchSuggestionsMetadata.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new MetadataClient<>(aRequest, mContext));
    }

    @Deprecated
    public RetrieveSearchSuggestionsMetadata.Response RetrieveSearchSuggestionsMetadataSync(final RetrieveSearchSuggestionsMetadata.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveSearchSuggestionsMetadata.Response.class, new MetadataClient<>(aRequest, mContext));
    }

    public void RetrieveStorefrontPageMetadata(final RetrieveStorefrontPageMetadata.Request aRequest, JsonClientDelegate<RetrieveStorefrontPageMetadata.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new MetadataClient<>(aRequest, mContext));
    }

    public RetrieveStorefrontPageMetadata.Response RetrieveStorefrontPageMetadataSync(final RetrieveStorefrontPageMetadata.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveStorefrontPageMetadata.Response.class, new MetadataClient<>(aRequest, mContext));
    }

    /**
     * Although it sits among the metadata operations, RetrieveWallet is sent through CoreClient;
     * the client type built here, not the method's position, decides which client sends it.
     */
    public void RetrieveWallet(final RetrieveWallet.Request aRequest, JsonClientDelegate<RetrieveWallet.Response> aDelegate) {
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RetrieveWallet.Response RetrieveWalletSync(final RetrieveWallet.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveWallet.Response.class, new CoreClient<>(aRequest, mContext));
    }

    public void RetrieveMergedCategories(final RetrieveMergedCategories.Request aRequest, JsonClientDelegate<RetrieveMergedCategories.Response> aDelegate) {
        // Typed explicitly here, unlike the raw MergedClient built by the other async merged
        // wrappers; both forms are cast to raw MergedClient inside mergedServiceCallAsync before
        // use.
        MergedClient<RetrieveMergedCategories.Request, RetrieveMergedCategories.Response> m = new MergedClient<RetrieveMergedCategories.Request, RetrieveMergedCategories.Response>(aRequest, mContext);
        mergedServiceCallAsync(aRequest, aDelegate, m);
    }

    public RetrieveMergedCategories.Response RetrieveMergedCategoriesSync(final RetrieveMergedCategories.Request aRequest) throws WebServiceException {
        MergedClient<RetrieveMergedCategories.Request, RetrieveMergedCategories.Response> m = new MergedClient<RetrieveMergedCategories.Request, RetrieveMergedCategories.Response>(aRequest, mContext);
        // mergedServiceCall takes only the request and builds its own half clients. Its result is
        // the shared response from getEmptyResponse, checked against this Response type at this
        // call.
        return mergedServiceCall(aRequest);
    }

    public void RetrieveMergedChannels(final RetrieveMergedChannels.Request aRequest, JsonClientDelegate<RetrieveMergedChannels.Response> aDelegate) {
        // A raw MergedClient, so its generic types are not checked by the compiler; the request's
        // own getEmptyResponse decides the actual response type.
        mergedServiceCallAsync(aRequest, aDelegate, new MergedClient(aRequest, mContext));
    }

    public RetrieveMergedChannels.Response RetrieveMergedChannelsSync(final RetrieveMergedChannels.Request aRequest) throws WebServiceException {
        MergedClient<RetrieveMergedChannels.Request, RetrieveMergedChannels.Response> m = new MergedClient<RetrieveMergedChannels.Request, RetrieveMergedChannels.Response>(aRequest, mContext);
        return mergedServiceCall(aRequest);
    }

    public void RetrieveMergedPerson(final RetrieveMergedPerson.Request aRequest, JsonClientDelegate<RetrieveMergedPerson.Response> aDelegate) {
        mergedServiceCallAsync(aRequest, aDelegate, new MergedClient(aRequest, mContext));
    }

    public RetrieveMergedPerson.Response RetrieveMergedPersonSync(final RetrieveMergedPerson.Request aRequest) throws WebServiceException {
        MergedClient<RetrieveMergedPerson.Request, RetrieveMergedPerson.Response> m = new MergedClient<RetrieveMergedPerson.Request, RetrieveMergedPerson.Response>(aRequest, mContext);
        return mergedServiceCall(aRequest);
    }

    public void RetrieveMergedPlaylist(final RetrieveMergedPlaylist.Request aRequest, JsonClientDelegate<RetrieveMergedPlaylist.Response> aDelegate) {
        mergedServiceCallAsync(aRequest, aDelegate, new MergedClient(aRequest, mContext));
    }

    public RetrieveMergedPlaylist.Response RetrieveMergedPlaylistSync(final RetrieveMergedPlaylist.Request aRequest) throws WebServiceException {
        MergedClient<RetrieveMergedPlaylist.Request, RetrieveMergedPlaylist.Response> m = new MergedClient<RetrieveMergedPlaylist.Request, RetrieveMergedPlaylist.Response>(aRequest, mContext);
        return mergedServiceCall(aRequest);
    }

    public void RetrieveMergedProduct(final RetrieveMergedProduct.Request aRequest, JsonClientDelegate<RetrieveMergedProduct.Response> aDelegate) {
        mergedServiceCallAsync(aRequest, aDelegate, new MergedClient(aRequest, mContext));
    }

    public RetrieveMergedProduct.Response RetrieveMergedProductSync(final RetrieveMergedProduct.Request aRequest) throws WebServiceException {
        MergedClient<RetrieveMergedProduct.Request, RetrieveMergedProduct.Response> m = new MergedClient<RetrieveMergedProduct.Request, RetrieveMergedProduct.Response>(aRequest, mContext);
        return mergedServiceCall(aRequest);
    }

    public void RetrieveMergedProgram(final RetrieveMergedProgram.Request aRequest, JsonClientDelegate<RetrieveMergedProgram.Response> aDelegate) {
        mergedServiceCallAsync(aRequest, aDelegate, new MergedClient(aRequest, mContext));
    }

    /**
     * This blocking form shares the name RetrieveMergedProgram with the async one above and is
     * told apart by its single parameter.
     */
    public RetrieveMergedProgram.Response RetrieveMergedProgram(final RetrieveMergedProgram.Request aRequest) throws WebServiceException {
        MergedClient<RetrieveMergedProgram.Request, RetrieveMergedProgram.Response> m = new MergedClient<RetrieveMergedProgram.Request, RetrieveMergedProgram.Response>(aRequest, mContext);
        return mergedServiceCall(aRequest);
    }

    public void RetrieveMergedStorefrontPage(final RetrieveMergedStorefrontPage.Request aRequest, JsonClientDelegate<RetrieveMergedStorefrontPage.Response> aDelegate) {
        mergedServiceCallAsync(aRequest, aDelegate, new MergedClient(aRequest, mContext));
    }

    public RetrieveMergedStorefrontPage.Response RetrieveMergedStorefrontPageSync(final RetrieveMergedStorefrontPage.Request aRequest) throws WebServiceException {
        MergedClient<RetrieveMergedStorefrontPage.Request, RetrieveMergedStorefrontPage.Response> m = new MergedClient<RetrieveMergedStorefrontPage.Request, RetrieveMergedStorefrontPage.Response>(aRequest, mContext);
        return mergedServiceCall(aRequest);
    }

    public void RetrieveRelatedAirings(final RetrieveRelatedAirings.Request aRequest, JsonClientDelegate<RetrieveRelatedAirings.Response> aDelegate) {
        // A plain core call, sent through CoreClient and serviceCallAsync like the wrappers above,
        // not through the merged path.
        serviceCallAsync(aRequest, aDelegate, new CoreClient<>(aRequest, mContext));
    }

    public RetrieveRelatedAirings.Response RetrieveRelatedAiringsSync(final RetrieveRelatedAirings.Request aRequest) throws WebServiceException {
        return serviceCall(aRequest, RetrieveRelatedAirings.Response.class, new CoreClient<>(aRequest, mContext));
    }

    /**
     * Runs every bundled request at once and collects them into one StackedResponseBase.
     * bundledRequests must be non-null, because its size is logged before any check. Failures
     * found before sending go to OnTotalFailure as a one-entry map, not to OnRequestError.
     */
    public void RunStackedCalls(final StackedRequestBase aRequest, StackedJsonClientDelegate delegate) {
        StackedClient cli = new StackedClient<>(aRequest, mContext);
        SdkLog.getLogger().log(Level.FINE, "Stack request size: " + aRequest.bundledRequests.size());

        // If we do not have a network connection,
        // return the error and don't make the request.
        if(isNetworkAvailable()) {
            SdkLog.getLogger().log(Level.FINE, "Network available.");

	        // When syncing is on, every bundled request is synced here, and the per-part helpers
	        // below call serviceCallAsync or mergedServiceCallAsync, which sync again while the
	        // flag holds. For a merged entry, the wrapper is synced here and its halves there.
	        if(useCDClientBaseRequest)
	        {
				// If you set to use a cached Base Request then
				// overwrite the base data in the request objects
				if(mContext != null) {
					// Sync the cached base request data into every bundled request.
					for (java.util.Map.Entry<String, WebServicesRequestBase> entry : aRequest.bundledRequests.entrySet()) {
                        CDClientBaseRequest.getInstance(mContext).sync(entry.getValue());
                    }
				} else {
					// Report the error to the delegate, if there is one
					WebServiceException ex =  new WebServiceException(
							"Must set the application context for the CDWebserviceClient to use cached base request data.",
							WebServiceException.CDWebServiceExceptionType.GeneralException);
					// Both early failures in this method use the key NetworkFailure, including
					// this context error; the exception type inside tells them apart:
					// GeneralException here, NetworkNotAvailableException below.
					Map<String, WebServiceException> fail = new HashMap<>();
					fail.put("NetworkFailure", ex);
					if(delegate != null)
						delegate.OnTotalFailure(fail);
					return;
				}
			}

            // One count per bundled request; three entries give a count of 3, and an empty bundle
            // gives a latch that starts at zero. Each part gets this same latch through its
            // PartialClientDelegate.
            CountDownLatch latch = new CountDownLatch(aRequest.bundledRequests.size());
			// The single response that every part reports into; it goes to each
			// PartialClientDelegate and then to the stacked client.
			final StackedResponseBase stack = aRequest.getEmptyResponse();
            // A raw Map.Entry, hence the casts; each key becomes aReqName for that part's
            // delegate.
            for (java.util.Map.Entry entry : aRequest.bundledRequests.entrySet()) {
                // The type tests run in order: metadata first, then merged, then everything else
                // as core, so a request that passes both of the first two tests takes the metadata
                // route.
                if (entry.getValue() instanceof MetadataRequestBase) {
                    SdkLog.getLogger().log(Level.FINE, "Metadata subrequest: "+ entry.getKey());
                    genericMetadataStackCall(mContext, (WebServicesRequestBase) entry.getValue(), stack, delegate, latch, (String) entry.getKey());
                } else if(entry.getValue() instanceof MergedRequestBase)
                    genericMergedStackCall(mContext, (WebServicesRequestBase) entry.getValue(), stack, delegate, latch, (String) entry.getKey());
                else
                    genericCoreStackCall(mContext, (WebServicesRequestBase) entry.getValue(), stack, delegate, latch, (String) entry.getKey());
            }

            // Called after every part has been started, so some parts may already have finished;
            // the latch carries that state to the stacked client.
            cli.sendRequestsAsync(stack, delegate, latch);
		}
		else {
	        SdkLog.getLogger().log(Level.FINE, "No network available");
            // With no network and no delegate, the call ends with only the log line and no part is
            // started.
            if(delegate != null ) {
                WebServiceException ex = new WebServiceException(
                        "Network connection not available.",
                        WebServiceException.CDWebServiceExceptionType.NetworkNotAvailableException);
                Map<String, WebServiceException> fail = new HashMap<>();
                fail.put("NetworkFailure", ex);
                delegate.OnTotalFailure(fail);
            }
	    }
	}

    /**
     * Entry point for a request type without its own wrapper; using this method picks the core
     * client. S is fixed only by the delegate's type, so nothing here checks that it matches what
     * the request produces.
     */
    public <R extends WebServicesRequestBase, S extends WebServicesResponseBase> void genericCoreCall(R aRequest, JsonClientDelegate<S> delegate) {
        serviceCallAsync(aRequest, delegate, new CoreClient<R, S>(aRequest, mContext));
    }

    /**
     * Metadata counterpart of genericCoreCall, with the same checks through serviceCallAsync.
     */
    public <R extends WebServicesRequestBase, S extends WebServicesResponseBase> void genericMetadataCall(R aRequest, JsonClientDelegate<S> delegate) {
        serviceCallAsync(aRequest, delegate, new MetadataClient<R, S>(aRequest, mContext));
    }

    protected <R extends WebServicesRequestBase, S extends WebServicesResponseBase>
    void genericCoreStackCall(Context aContext, R aRequest, StackedResponseBase stackedResponse, StackedJsonClientDelegate partDelegate, CountDownLatch latch, String aReqName) {
        // The PartialClientDelegate wraps the caller's stacked delegate together with the shared
        // response, the latch and the part name, so this part's outcome is reported into the stack
        // rather than straight to the caller. The client uses aContext, while serviceCallAsync
        // still uses mContext for its checks and sync.
        serviceCallAsync(aRequest, new PartialClientDelegate<>(stackedResponse, partDelegate, latch, aContext, aReqName), new CoreClient<>(aRequest, aContext));
    }

    protected <R extends WebServicesRequestBase, S extends WebServicesResponseBase>
    void genericMetadataStackCall(Context aContext, R aRequest, StackedResponseBase stackedResponse, StackedJsonClientDelegate partDelegate, CountDownLatch latch, String aReqName) {
        // Same wrapping as the core stack helper, with MetadataClient sending the part.
        serviceCallAsync(aRequest, new PartialClientDelegate<>(stackedResponse, partDelegate, latch, aContext, aReqName), new MetadataClient<>(aRequest, aContext));
    }

    protected <R extends WebServicesRequestBase, S extends WebServicesResponseBase>
    void genericMergedStackCall(Context aContext, R aRequest, StackedResponseBase stackedResponse, StackedJsonClientDelegate partDelegate, CountDownLatch latch, String aReqName) {
        // A merged part goes through mergedServiceCallAsync, so one stack entry starts two
        // requests of its own, joined by their own latch of two. The PartialClientDelegate, passed
        // on as the merged client's delegate, is what links that inner result to the stack's
        // latch; both it and the client are raw types.
        mergedServiceCallAsync(aRequest, new PartialClientDelegate(stackedResponse, partDelegate, latch, aContext, aReqName), new MergedClient(aRequest, aContext));
    }
}
