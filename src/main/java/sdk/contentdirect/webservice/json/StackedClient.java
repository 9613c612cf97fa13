/*
 * Waits off the main thread for all partial calls of a stacked request to count down a shared
 * latch, then reports the combined StackedResponseBase to a StackedJsonClientDelegate.
 * sendRequestsAsync stores the response, delegate and latch, then starts an AsyncTask on the
 * thread pool. The background step waits up to one minute and calls OnCompleteInBackground when
 * the response carries no fault; any failure there is recorded in the task's fault field.
 * onPostExecute then passes either that fault or the response to the delegate.
 * PartialClientDelegate fills the same response object and counts down the same latch.
 */
package sdk.contentdirect.webservice.json;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.webservice.message.StackedRequestBase;
import sdk.contentdirect.webservice.message.StackedResponseBase;
import sdk.contentdirect.webservice.message.WebServicesRequestBase;
import sdk.contentdirect.webservice.util.WebServiceException;

/**
 * The StackedClient is responsible for waiting on the partial calls of a bundled
 * stacked request and reporting the combined result
 */
public class StackedClient<R extends StackedRequestBase, S extends StackedResponseBase>
{
    private StackedJsonClientDelegate delegate;
    private S response;
    private CountDownLatch completionLatch;
    private R request;

    /**
     * Constructor for StackedClient
     */
    public StackedClient(

        WebServicesRequestBase baseRequest,
        Context pContext )
    {
        // The cast is unchecked, and the Context argument is not kept.
        this.request = (R)baseRequest;
    }

    /**
     * Runs the async call instance associated with this external call instance
     */
    public void sendRequestsAsync(S pResponse, StackedJsonClientDelegate pDelegate, CountDownLatch pCompletionLatch)
    {
        SdkLog.getLogger().log(Level.FINE, "Waiting for Stacked Request...");

        // The background task reads these fields, so they have to be set before it starts below.
        delegate = pDelegate;
        response = pResponse;
        completionLatch = pCompletionLatch;

        StackedCallTask callTask = new StackedCallTask();
        // THREAD_POOL_EXECUTOR lets several stacked waits run side by side instead of queueing on
        // AsyncTask's serial executor. doInBackground ignores the Object argument.
        callTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
    }

    /**
     * This class waits for the stacked call in the background
     */
    final class StackedCallTask extends AsyncTask<Object, WebServiceException, S>
    {
        /**
         * Written only on the background thread and read in onPostExecute. When it is non-null the
         * delegate gets OnRequestError instead of OnRequestCompleted.
         */
        private WebServiceException fault = null;
        private StackedClient outerClient = StackedClient.this;

        @Override
        protected final S doInBackground( Object inputObjects[] )
        {
            return executeStackedCall();
        }

        @Override
        protected final void onPostExecute( S result )
        {
            StackedResponseBase cdResponse = result;

            // A fault takes precedence, so a partly filled response is not reported at all.
            if ( fault != null )
            {
                outerClient.delegate.OnRequestError( fault );
            }
            else if (outerClient.delegate != null)
            {
                outerClient.delegate.OnRequestCompleted( cdResponse );
            }
        }

        private S executeStackedCall()
        {
            // Names the worker thread after the request key so this wait can be told apart in
            // thread dumps.
            Thread.currentThread().setName(outerClient.request.getRequestKey());
            try
            {
                // await returns after one minute without throwing, so the count is checked again.
                // For example, with three partial calls of which two finish, the count is 1 and
                // the call is treated as timed out.
                outerClient.completionLatch.await(1, TimeUnit.MINUTES);
                if(outerClient.completionLatch.getCount() != 0){
                    throw new IOException("StackedCall has timed out.");
                }
                SdkLog.getLogger().log(Level.FINE, "StackedRequest has been completed.");

                //Don't send successful response if we have fault in the merged product call.
                if (outerClient.response.fault == null) {
                    // Runs on the worker thread. It is skipped when the response already carries a
                    // fault, but in that case onPostExecute still passes the response to
                    // OnRequestCompleted.
                    outerClient.delegate.OnCompleteInBackground(outerClient.response);
                }

            }
            catch(IOException ioException)
            {
                SdkLog.getLogger().log(Level.SEVERE, "IOException - Error making call: " + ioException.getMessage() + " : " + ioException.toString(), ioException);
                // A timeout also ends up here, so it is reported to the delegate as
                // NetworkNotAvailableException.
                fault = new WebServiceException("Network connection not available.", WebServiceException.CDWebServiceExceptionType.NetworkNotAvailableException);
                fault.originalException = ioException;
            }
            catch (Exception ex)
            {
                // InterruptedException from await, or anything thrown by OnCompleteInBackground,
                // is caught here. A fault already on the response is preferred over the raw
                // exception's message.
                if(outerClient.response != null && outerClient.response.fault != null){
                    fault = outerClient.response.getException();
                }
                else{
                    fault = new WebServiceException(ex.getLocalizedMessage());
                }
                fault.originalException = ex;
            }

            // Returned even after a failure; onPostExecute ignores it when fault is set.
            return (S)outerClient.response;
        }
    }
}
