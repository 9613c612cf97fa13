package sdk.contentdirect.webservice.json;

import android.content.Context;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.webservice.CDClientBaseRequest;
import sdk.contentdirect.webservice.CDWebServiceClient;
import sdk.contentdirect.webservice.message.CreateSession;
import sdk.contentdirect.webservice.message.Login;
import sdk.contentdirect.webservice.message.Logout;
import sdk.contentdirect.webservice.message.RegisterDevice;
import sdk.contentdirect.webservice.message.UnregisterDevice;
import sdk.contentdirect.webservice.message.WebServicesResponseBase;
import sdk.contentdirect.webservice.util.WebServiceException;

/**
 * Standard delegate implementation
 * @param <T>
 */
public class JsonClientDelegate<T extends WebServicesResponseBase> implements IJsonClientDelegate<T>
{

    /**
     * Needed for CDClientBaseRequest when useCDClientBaseRequest is set and a successful response
     * arrives.
     */
    private Context context;

    /**
     * Public Constructor
     */
    public JsonClientDelegate(Context context)
    {
        this.context = context;
    }


    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * OnRequestCompleted method, Overide this to get event of the Json Client
     * @param response
     */
    @Override
    public void OnRequestCompleted(T response)
    {
        // A fault is routed to OnRequestError, so OnRequestSuccessful only ever sees fault-free
        // responses.
        if(response.fault != null)
        {
            this.OnRequestError(response.getException());
        }
        else
        {
             // Shared session state is updated before the subclass callback, so
             // OnRequestSuccessful already sees it. Logout and UnregisterDevice close the session
             // state.
             if(CDWebServiceClient.useCDClientBaseRequest)
            {
                if(response instanceof CreateSession.Response)
                {
                    CDClientBaseRequest.getInstance(this.context).update((CreateSession.Response) response);
                }
                else if(response instanceof Login.Response)
                {
                    CDClientBaseRequest.getInstance(this.context).update((Login.Response) response);
                }
                else if(response instanceof Logout.Response || response instanceof UnregisterDevice.Response)
                {
                    CDClientBaseRequest.getInstance(this.context).close(response);
                }
                else if(response instanceof RegisterDevice.Response)
                {
                    CDClientBaseRequest.getInstance(this.context).update((RegisterDevice.Response)response);
                }
                else
                {
                    CDClientBaseRequest.getInstance(this.context).update(response);
                }
            }

            // Only IllegalStateException from the subclass callback is logged and swallowed; other
            // exceptions propagate.
            try
            {
                this.OnRequestSuccessful(response);
            }
            catch(IllegalStateException excep)
            {
                SdkLog.getLogger().log(Level.WARNING, "Illegal State Exception - OnRequestCompleted failed: " + excep.getMessage() + " : " + excep.toString());
            }
        }
    }

    /**
     * Override this to get the success of the request.
     * @param r
     */
    @Override
    public void OnRequestSuccessful(T r)
    {
    }

    /**
     * Override this to get an error from the request.
     * @param ex
     */
    @Override
    public void OnRequestError(WebServiceException ex)
    {
    }

    /**
     * A callback to manipulate the result in thread before handing control back to activity on done.
     * Useful for modifying data before fetching it into memory on completion
     */
    public void OnCompleteInBackground(T response)
    {
    }
}
