package sdk.contentdirect.webservice.json;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.webservice.message.StackedResponseBase;
import sdk.contentdirect.webservice.message.WebServicesResponseBase;
import sdk.contentdirect.webservice.util.WebServiceException;

/**
 * The PartialClientDelegate is a bridge between the JsonClient that handles a partial Api call and the StackedJsonClientDelegate that handles the overall stacked
 * request. Each result of a partial call is stored in the shared StackedResponseBase and passed along to the StackedJsonClientDelegate,
 * and the shared completion latch is counted down.
 */
public class PartialClientDelegate<M extends WebServicesResponseBase> extends JsonClientDelegate<M>
{   
    /**
     * Names this partial call's entry in the shared response and fault maps, so each partial call
     * needs its own key.
     */
    private String requestKey = "";
    private StackedResponseBase stackedResponse;
    private StackedJsonClientDelegate stackedDelegate;
    private CountDownLatch completionLatch;

    static {
        CDLog.makeLogTag(PartialClientDelegate.class);
    }

	/**
	 * Constructor for PartialClientDelegate
	 */
	public PartialClientDelegate(StackedResponseBase response, StackedJsonClientDelegate delegate, CountDownLatch latch, Context context, String key)
	{
		super(context);
		stackedResponse = response;
		stackedDelegate = delegate;
		completionLatch = latch;
		requestKey = key;
	}

    @Override
    public void OnRequestSuccessful(M response)
    {
        // The result is stored before the delegate is told and before the latch drops. That way
        // the waiting StackedClient sees it once the count reaches zero.
        stackedResponse.bundledResponses.put(requestKey, response);
        SdkLog.getLogger().log(Level.FINE, "Partial response successful: size= " + stackedResponse.bundledResponses.size());
        stackedDelegate.OnSingleCallSuccess(stackedResponse, response.ServiceName);
        completionLatch.countDown();
    }

    @Override
    public void OnRequestError(WebServiceException error) {
        // Tags the fault with its key so handlers can tell which partial call failed.
        error.RequestKey = requestKey;
        stackedResponse.bundledFaults.put(requestKey, error);
        SdkLog.getLogger().log(Level.FINE, "Partial response error: faultSize= " + stackedResponse.bundledFaults.size());
        // Any single partial fault is also reported at once as a total failure under the fixed key
        // "retrieve_merged_product". This happens without waiting for the other calls.
        Map<String, WebServiceException> errorMap = new HashMap<String, WebServiceException>();
        errorMap.put("retrieve_merged_product", error);
        stackedDelegate.OnTotalFailure(errorMap);

        // The latch counts down on failure too, so the stacked wait still ends.
        completionLatch.countDown();
    }
}
