/*
 * Waits in the background for other requests that fill one shared response object, then merges the
 * parts and reports to a delegate. The caller passes the response, the delegate and a
 * CountDownLatch that those requests count down. MergeTask waits up to one minute for the latch to
 * reach zero and merges when the response has no fault and is marked shouldMerge. It then hands
 * the result or an error to the delegate on the main thread.
 */
package sdk.contentdirect.webservice.json;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.webservice.message.MergedResponseBase;
import sdk.contentdirect.webservice.message.WebServicesRequestBase;
import sdk.contentdirect.webservice.message.WebServicesResponseBase;
import sdk.contentdirect.webservice.util.WebServiceException;
import sdk.contentdirect.webservice.util.WebServiceException.CDWebServiceExceptionType;

/**
 * Merged Client implementation.
 * @param <R>
 * @param <S>
 */
public class MergedClient<R extends WebServicesRequestBase, S extends WebServicesResponseBase>
{
    /**
     * Define the json client delegate.
     */
    private JsonClientDelegate<S> delegate;
    /**
     * Shared with the requests being merged; they fill it while this client waits.
     */
    private S response;
    private R request;
    /**
     * Counted down elsewhere as each merged request finishes; zero means all parts are in.
     */
    private CountDownLatch latch;

    /**
     * Public constructor
     * @param r
     * @param context
     */
    public MergedClient(WebServicesRequestBase r, Context context)
    {
        this.request = (R) r;
    }

    /**
     * Waits asynchronously for the merged requests, then merges the responses.
     * @param response
     * @param del
     * @param newLatch
     */
    public void sendRequestsAsync(S response, JsonClientDelegate<S> del, CountDownLatch newLatch)
    {
        SdkLog.getLogger().log(Level.FINE, "Waiting for Merged Request: " + this.request.getRequestKey());

        this.delegate = del;
        this.response = response;
        latch = newLatch;

        // Runs on the thread pool so the wait does not hold up AsyncTask's serial queue; the
        // Object argument is ignored.
        new MergeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
    }


    /**
     * Merge task.
     */
    final class MergeTask extends AsyncTask<Object, WebServiceException, S> {

        private WebServiceException error = null;

        @Override
        protected final S doInBackground(Object... params)
        {
            return awaitMerge();
        }

        /**
         * The on post execute.
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected final void onPostExecute(S result)
        {
            WebServicesResponseBase r = result;
            // An error takes precedence over the response, so a timed-out merge reports
            // OnRequestError even though awaitMerge still returns the response.
            if(error != null)
                delegate.OnRequestError(error);
            else if(delegate != null)
                delegate.OnRequestCompleted((S)r);
        }

        private S awaitMerge() {
            Thread.currentThread().setName(request.getRequestKey());

            try {
                // The boolean result is not used; the count is checked directly instead, so a
                // latch that reaches zero right at the deadline still counts as done.
                latch.await(1, TimeUnit.MINUTES);

                // A nonzero count after one minute is reported like a network failure; for
                // example, a latch of 3 with one request still pending leaves a count of 1 and
                // gives NetworkNotAvailableException.
                if(latch.getCount() != 0)
                    throw new IOException("Merged call has timed out.");

                MergedResponseBase mergedResponse = (MergedResponseBase)response;

                // Merging and the background callback are skipped when the response carries a
                // fault or is not marked for merging; the response still goes to
                // OnRequestCompleted, where a fault becomes OnRequestError.
                if(mergedResponse.fault == null && mergedResponse.shouldMerge)
                {
                    mergedResponse.mergeResponses();

                    delegate.OnCompleteInBackground(response);
                }

            }
            catch(IOException ex){
                SdkLog.getLogger().log(Level.SEVERE, "IOException - Error making call: " + ex.getMessage() + " : " + ex.toString(), ex);

                error = new WebServiceException("Network connection not available.", CDWebServiceExceptionType.NetworkNotAvailableException);
                error.originalException = ex;
            }
            catch(Exception ex){
                // Any other failure, including an interrupted wait, uses the response's own fault
                // exception when there is one, otherwise a new exception with the failure's
                // message.
                error = (response != null && response.fault != null)
                        ? response.getException()
                        : new WebServiceException(ex.getLocalizedMessage());
                error.originalException = ex;
            }

            return response;
        }
    }
}
