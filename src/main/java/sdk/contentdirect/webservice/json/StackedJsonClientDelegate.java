/*
 * Sorts the combined result of a stacked request into total failure, partial success or full
 * success, and offers per-call hooks for subclasses to override.
 */
package sdk.contentdirect.webservice.json;

import android.content.Context;

import java.util.Map;

import sdk.contentdirect.webservice.message.StackedResponseBase;
import sdk.contentdirect.webservice.util.WebServiceException;

/**
 * This class is responsible for mediating all respective delegate responses from a StackedClient
 */
public class StackedJsonClientDelegate extends JsonClientDelegate<StackedResponseBase>
{
    /**
     * Constructor for StackedJsonClientDelegate
     *
     * @param context
     */
    public StackedJsonClientDelegate(Context context) {
        super(context);
    }

    @Override
    public void OnRequestCompleted(StackedResponseBase response)
    {
        // Faults with no successes count as total failure. For example, 2 faults and 0 responses
        // call OnTotalFailure, 2 faults and 1 response call OnPartialSuccess, and 0 faults call
        // OnRequestSuccessful.
        if(response.bundledFaults.size() > 0) {
            if(response.bundledResponses.size() == 0) {
                OnTotalFailure(response.bundledFaults);
            }
            else {
                OnPartialSuccess(response);
            }
        }
        else {
            OnRequestSuccessful(response);
        }
    }

    /**
     * PartialClientDelegate calls this after each successful partial call, before counting down
     * the latch, passing the response's ServiceName.
     */
    public void OnSingleCallSuccess(StackedResponseBase response, String apiName) {
        // Child overrides
    }
    public void OnPartialSuccess(StackedResponseBase response) {
        // Child overrides
    }

    /**
     * PartialClientDelegate also calls this for each single failed partial call, so a subclass may
     * receive it more than once for one stacked request.
     */
    public void OnTotalFailure(Map<String, WebServiceException> errorMap) {}
}
