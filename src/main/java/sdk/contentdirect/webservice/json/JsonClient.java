/*
 * Runs one web-service request, given at construction, over a shared Apache HttpClient and turns
 * the JSON body into a response object. It can run on the calling thread through sendRequest or on
 * the AsyncTask thread pool through sendRequestAsync. Both paths go through
 * executeWithSessionRecovery, which calls executeRequest and, when the response carries a
 * session-type fault, recreates the session and retries once. executeRequest asks the subclass for
 * the cache decision, URL, headers, content and the HTTP call in that order, so a subclass builds
 * in the earlier hooks the mHttpGet or mHttpPost it sends in execute. On the sync path a
 * successful response updates the CDClientBaseRequest singleton; on the async path the response
 * goes to the delegate.
 */
package sdk.contentdirect.webservice.json;

import android.content.Context;
import android.os.AsyncTask;

import com.cd.sdk.lib.models.exceptions.ContentDirectException;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.models.UserDeviceAuthInfo;
import sdk.contentdirect.webservice.CDClientBaseRequest;
import sdk.contentdirect.webservice.CDWebServiceClient;
import sdk.contentdirect.webservice.message.CreateSession;
import sdk.contentdirect.webservice.message.Login;
import sdk.contentdirect.webservice.message.Logout;
import sdk.contentdirect.webservice.message.WebServicesRequestBase;
import sdk.contentdirect.webservice.message.WebServicesResponseBase;
import sdk.contentdirect.webservice.util.Fault;
import sdk.contentdirect.webservice.util.Fault.ErrorTypeEnum;
import sdk.contentdirect.webservice.util.Fault.SubCodeTypeEnum;
import sdk.contentdirect.webservice.util.WebServiceException;
import sdk.contentdirect.webservice.util.WebServiceException.CDWebServiceExceptionType;

/**
 * Json client implementation.
 * @param <R>
 * @param <S>
 */
public abstract class JsonClient<R extends WebServicesRequestBase, S extends WebServicesResponseBase>
{
    protected final static String LOG_TAG = CDLog.makeLogTag(JsonClient.class.getSimpleName());

    protected static final String SERVICE_ENDPOINT = "/v5.5/SubscriberServiceJson.svc";
    /**
     * Process-wide client shared by every JsonClient instance and subclass; it is created once
     * under the class lock in getNewHttpClient and never replaced, so its timeouts are the ones
     * read at first use.
     */
    private static HttpClient sharedHttpClient = null;
    /**
     * Request objects that a subclass fills in getHeaders and getContent and sends in execute;
     * they live on the instance between those calls, which executeRequest makes back to back.
     */
    protected HttpGet mHttpGet;
    protected HttpPost mHttpPost;
    /**
     * Text copy of the headers for logging; subclasses append to it, so it keeps growing if the
     * same instance sends more than once.
     */
    protected String mHeaderString = "";

    /**
     * JsonClientParser
     */
    protected JsonClientRequestParser<R> mParser = new JsonClientRequestParser<R>();

    /**
     * Define the json client delegate.
     */
    private JsonClientDelegate<S> delegate;

    /**
     * Used only to look up the CDClientBaseRequest, CDWebServiceClient and UserDeviceAuthInfo
     * singletons.
     */
    private Context context;

    /**
     * The single request this client sends; executeWithSessionRecovery may overwrite its SessionId
     * and AuthenticationKey before retrying.
     */
    private R request;

    /**
     * Public constructor
     * @param r
     * @param context
     */
    public JsonClient(R r, Context context)
    {
        this.request = r;
        this.context = context;
    }

    /**
     * Send the request asynchronously.
     * @param del
     * @throws WebServiceException
     */
    @SuppressWarnings("unchecked")
    public void sendRequestAsync(JsonClientDelegate<S> del)
            throws WebServiceException
    {
        SdkLog.getLogger().log(Level.FINE, "Sending JSON Request: " + this.request.RequestName);
        // The delegate is stored before the task starts because the background thread reads it in
        // executeWithSessionRecovery and the main thread reads it in the task callbacks.
        this.delegate = del;
        RequestTask requestTask = new RequestTask();
        // THREAD_POOL_EXECUTOR lets several requests run in parallel instead of queuing on
        // AsyncTask's serial default executor; the Object argument is ignored by doInBackground.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
    }

    /**
     * Send the request synchronously.
     * @throws WebServiceException
     */
    public S sendRequest(Class<S> clazz)
            throws WebServiceException
    {
        S response = null;

        // Blocks the calling thread on network I/O; server faults come back in response.fault,
        // while transport and parse failures are thrown as WebServiceException.
        response = executeWithSessionRecovery(this.request);

        // A fault left after recovery is turned into an exception here, so sendRequest only
        // returns fault-free responses.
        if(response.fault != null)
        {
            throw response.getException();
        }
        else//handle the success case
        {
            // Feeds session state from the response into the CDClientBaseRequest singleton,
            // choosing update or close by response type; unlike
            // JsonClientDelegate.OnRequestCompleted this branch has no RegisterDevice or
            // UnregisterDevice case, so those responses take the generic update.
            if(CDWebServiceClient.useCDClientBaseRequest)
            {
                if(response instanceof CreateSession.Response)
                {
                    CDClientBaseRequest.getInstance(this.context).update((CreateSession.Response)response);
                }
                else if(response instanceof Login.Response)
                {
                    CDClientBaseRequest.getInstance(this.context).update((Login.Response)response);
                }
                else if(response instanceof Logout.Response)
                {
                    // A logout closes the stored session state instead of updating it.
                    CDClientBaseRequest.getInstance(this.context).close(response);
                }
                else
                {
                    CDClientBaseRequest.getInstance(this.context).update(response);
                }
            }
        }

        return response;
    }

    /**
     * Get a new Https Client.
     * @return
     */
    protected HttpClient getNewHttpClient() {
        try {

            // Despite the method name, every call after the first returns the same shared client;
            // the class-level lock keeps two threads from building two clients.
            synchronized (JsonClient.class)
            {
            if(sharedHttpClient == null)
            {
                HttpParams params = new BasicHttpParams();

                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

                // Timeouts are read only when the shared client is first built; later changes to
                // the CDWebServiceClient settings do not reach it.
                int ConnectionTimeOut = CDWebServiceClient.getInstance(this.context).getHttpTimeout();
                int SocketTimeout = CDWebServiceClient.getInstance(this.context).getHttpSocketTimeout();

                //Set the timeout in milliseconds until a connection is established.
                HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeOut);
                //Set the default socket timeout on read (in milliseconds).
                HttpConnectionParams.setSoTimeout(params, SocketTimeout);

                SchemeRegistry registry = new SchemeRegistry();

                // Registers the default ports 80 and 443; the thread-safe connection manager below
                // pools connections so the one client can serve parallel AsyncTask requests.
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), 443));

                ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

                sharedHttpClient = new DefaultHttpClient(ccm, params);
            }

            return sharedHttpClient;
            }
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.WARNING, "**** getNewHttpClient Exception ******: ", e);
            // Fallback client with library defaults rather than the timeouts above; it is not
            // stored, so the next call tries to build the shared client again.
            return new DefaultHttpClient();
        }

    }

    /**
     * Consumes the response entity so the pooled connection is released.
     * @param httpResponse
     */
    private static void consumeQuietly(HttpResponse httpResponse)
    {
        // Reading the entity to its end lets the pooled connection return to
        // ThreadSafeClientConnManager; without it, an early throw would leave the connection
        // leased.
        HttpEntity entity = httpResponse.getEntity();
        if(entity == null)
            return;
        try
        {
            entity.consumeContent();
        }
        catch(IOException e)
        {
            // A failure to drain is only logged, so the caller's own exception is what propagates.
            SdkLog.getLogger().log(Level.FINE, "Could not consume response entity", e);
        }
    }

    /**
     * Makes the call, or returns the cached response when one may be used.
     * @param request.
     * @return
     * @throws WebServiceException
     */
    private S executeRequest(final R request)
            throws WebServiceException
    {
        String jsonResponse;
        WebServicesResponseBase response = null;
        String serviceUrl = null;

        try{
            // The cache is used only when the subclass enables it, holds a stored response and
            // does not ask for a refresh; otherwise the call goes to the network even if a cached
            // copy exists.
            if (useCache(request) && getCachedResponse(request) !=null && !refreshCachedResponse(request))
            {
                SdkLog.getLogger().log(Level.FINE, "Getting response from cache");
                return getCachedResponse(request);
            }
            else
            {
                SdkLog.getLogger().log(Level.FINE, "Setting up call for ...");
                SdkLog.getLogger().log(Level.FINE, request.RequestName);
                // Subclass hooks run in this order: URL, then headers built for that URL, then
                // content, then the HTTP call, so each step may rely on objects set by the one
                // before.
                serviceUrl = getServiceUrl(request);
                getHeaders(serviceUrl, request);
                getContent(request);
                HttpResponse httpResponse = execute();
                // Only 503 and 404 are turned into exceptions here; any other status, error codes
                // included, has its body parsed, so server faults arrive in response.fault.
                if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE)
                {
                    consumeQuietly(httpResponse);
                    // Thrown as WebServiceException so the matching catch below rethrows it
                    // unchanged instead of the last catch wrapping it as GeneralException.
                    throw new WebServiceException("Server is currently busy.", CDWebServiceExceptionType.TechnicalDifficultiesException);
                }
                if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND)
                {
                    consumeQuietly(httpResponse);
                    SdkLog.getLogger().log(Level.WARNING, "HTTP Resource not found!!");
                    throw new WebServiceException("HTTP Resource not found.", CDWebServiceExceptionType.ResourceNotFound);
                }

                SdkLog.getLogger().log(Level.FINE, "HttpResponse returned...");
                // Get hold of the response entity (-> the data):
                HttpEntity entity = httpResponse.getEntity();

                // Read the content stream
                InputStream instream = entity.getContent();
                // The finally block closes the raw stream even when reading fails partway.
                try
                {

                // convert content stream to a String
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(instream, HTTP.UTF_8));

                StringBuilder sb = new StringBuilder();

                String nextLine;

                // readLine drops each line ending and a newline is appended, so a non-empty body
                // ends with a newline; a body of {} becomes {} plus a newline, which is why the
                // check below uses startsWith.
                while ((nextLine = bufferedReader.readLine()) != null) {
                    sb.append(nextLine).append("\n");
                }

                jsonResponse = sb.toString();

                // Close the input stream
                bufferedReader.close();
                }
                finally
                {
                    instream.close();
                }

                SdkLog.getLogger().log(Level.FINE, "Response for " + serviceUrl + ":\n" + jsonResponse);

                // An empty body raises a plain Exception, which the last catch reports as
                // GeneralException.
                if (jsonResponse == null || jsonResponse.isEmpty())
                {
                    throw new Exception("jsonResponse is null!");
                }
                else if(jsonResponse.startsWith("{}"))//an empty JSON object gets an empty response
                {
                    // Any body that begins with {} gets the request's empty response instead of
                    // being parsed.
                    response = request.getEmptyResponse();
                }
                else
                {
                    response = request.parseResponse(jsonResponse);
                }

                // The parsed object is stored, as getCachedResponse hands it back.
                if(useCache(request)) //store in cache
                    storeResponse(request, response);

                // Unchecked cast: the request's parse methods decide the real type, and a mismatch
                // only shows where the caller uses S.
                return (S)response;
            }

        }catch(IOException ex){
            // Every IOException, including connect and socket timeouts and unreachable hosts, is
            // reported as NetworkNotAvailableException with the cause attached.
            SdkLog.getLogger().log(Level.SEVERE, "IOException - Error making call: " + ex.getMessage() + " : " + ex.toString(), ex);

            WebServiceException wex = new WebServiceException("Network connection not available.", CDWebServiceExceptionType.NetworkNotAvailableException);
            wex.originalException = ex;

            throw wex;
        }
        catch(WebServiceException wex)
        {
            // Rethrown as is so the 503 and 404 cases keep their own exception types.
            throw wex;
        }
        catch(JsonParseException jsoex)
        {
            // A JsonParseException raised while parsing the body maps to JSONException.
            WebServiceException wex = new WebServiceException("GSON JSON parsing exception", CDWebServiceExceptionType.JSONException);
            wex.originalException = jsoex;

            SdkLog.getLogger().log(Level.SEVERE, "Error making call: ", jsoex);

            throw wex;
        }
        catch(Exception ex){

            // Anything else, such as the empty-body case or a runtime error in a subclass hook,
            // becomes GeneralException.
            WebServiceException wex = new WebServiceException("Unknown error occured in network stack.", CDWebServiceExceptionType.GeneralException);
            wex.originalException = ex;

            SdkLog.getLogger().log(Level.SEVERE, "Error making call: ", ex);

            throw wex;
        }
    }

    /**
     * Any call can be a session expiring call.  In this case recall the method and seemlessly login, then
     * recall to the desired method with a new session that was created
     * @param request
     * @return
     * @throws WebServiceException
     */
    private S executeWithSessionRecovery(R request)
            throws WebServiceException
    {
        WebServicesResponseBase response = null;

        //try first sesssion
        response = executeRequest(request);

        // The server's Code and Subcode are mapped to enums here so the checks below can compare
        // them.
        if(response.fault != null)
        {
            response.fault.ErrorType = ErrorTypeEnum.getErrorType(response.fault.Code);
            response.fault.SubcodeType = SubCodeTypeEnum.getErrorType(response.fault.Subcode);

            SdkLog.getLogger().log(Level.INFO, "Beginning fault check for session handling...  Error Type: " + response.fault.ErrorType.toString());
            // Recovery runs only when the request allows it and the fault is session-expired,
            // session-not-found, invalid-request with a message saying a session is required
            // (compared in lower case), or access-denied with the token-invalid subcode. Example:
            // a SessionNotFound fault on a request with handleSessionExpired true goes on to the
            // authentication-type check.
            if(request.handleSessionExpired &&
                    (response.fault.ErrorType == ErrorTypeEnum.SessionExpired ||
                    response.fault.ErrorType == ErrorTypeEnum.SessionNotFound
                    ||
                    (response.fault.ErrorType == ErrorTypeEnum.InvalidRequest && response.fault.Message.toLowerCase().contains("the requested api requires a session"))                    ||
                    (response.fault.ErrorType == Fault.ErrorTypeEnum.AccessDenied && response.fault.Subcode == ErrorTypeEnum.TokenInvalid.getValue())))//recall the service when a session expired call is returned
            {
                // Authentication type from the stored session state; values of 1 or below skip
                // recovery and return the faulted response unchanged.
                Integer currentMode = CDClientBaseRequest.getInstance(context).getAuthenticationType();



                if(currentMode > 1)
                {
                    SdkLog.getLogger().log(Level.INFO, "Attempting to recreate session...");
                    CreateSession.Request cr = CreateSession.createEmptyRequest();
                    // The new session reuses the stored login.
                    cr.Login = CDClientBaseRequest.getInstance(context).getLogin();

                    // Types of 4 or above add a syncRecreateSession step, but only when the
                    // original request carries a DeviceId.
                    if(currentMode >= 4 && ((WebServicesRequestBase)request).DeviceId != null)//only recreate the session this way when the request has a device identifier
                        CDClientBaseRequest.getInstance(context).syncRecreateSession(cr);

                    // The condition above checks handleSessionExpired, so clearing it keeps a
                    // faulted create-session call that passes through this method from starting a
                    // second recovery.
                    cr.handleSessionExpired = false;//we know session is expired being recreated do not handle session expired change

                    SdkLog.getLogger().log(Level.FINE, "Recreating expired session of type " + currentMode + ".");
                    CDClientBaseRequest.getInstance(context).clearSessionId();

                    // Runs synchronously on this same thread, so the retry below waits for the new
                    // session.
                    CreateSession.Response crResponse = CDWebServiceClient.getInstance(context).CreateSessionSync(cr);

                    // If creating the session fails, the request keeps its old SessionId and is
                    // still retried once below.
                    if(crResponse.fault == null)
                    {
                        // The new SessionId, and the key if one came back, are written into the
                        // original request so the retry sends them.
                        request.SessionId = crResponse.SessionId;
                        if(crResponse.AuthenticationKey != null && !crResponse.AuthenticationKey.isEmpty())
                        {
                            ((WebServicesRequestBase)request).AuthenticationKey = crResponse.AuthenticationKey;

                            try
                            {
                                // The new key is stored and the session state is re-initialized
                                // from the updated request; a ContentDirectException here is
                                // logged and the retry still goes ahead.
                                UserDeviceAuthInfo.getInstance(context).setAuthenticationKey(crResponse.AuthenticationKey);
                                UserDeviceAuthInfo.getInstance(context).store();
                                CDClientBaseRequest.getInstance(context).init(request);
                            }
                            catch (ContentDirectException e)
                            {
                                SdkLog.getLogger().log(Level.SEVERE, "", e);
                            }
                        }
                    }

                    // A single retry: the second response is returned whatever it holds, with no
                    // further recovery. Only Code is remapped, so SubcodeType is not set on this
                    // response.
                    response = executeRequest(request);
                    if(response.fault != null)
                        response.fault.ErrorType = ErrorTypeEnum.getErrorType(response.fault.Code);

                    // Access denied even with a fresh session clears the stored device
                    // authentication info.
                    if(response.fault != null && response.fault.ErrorType != null && response.fault.ErrorType.equals(Fault.ErrorTypeEnum.AccessDenied))
                    {
                        try
                        {
                            UserDeviceAuthInfo.getInstance(context).clear();
                        }
                        catch (ContentDirectException e)
                        {
                            SdkLog.getLogger().log(Level.SEVERE, "", e);
                        }
                    }
                }
            }
        }

        // Runs on whichever thread made the request, so on the async path the delegate can work on
        // the response before the main thread sees it; delegate stays null on the sync path unless
        // sendRequestAsync ran earlier on this instance.
        if(this.delegate != null)
        {
            this.delegate.OnCompleteInBackground((S)response);
        }

        return (S)response;
    }

    /**
     * Hooks a subclass provides: executeRequest calls useCache, getCachedResponse,
     * refreshCachedResponse and storeResponse for caching, and getServiceUrl, getHeaders,
     * getContent and execute to send.
     */
    public abstract String getCachingKey(R request);
    public abstract S getCachedResponse(R request);
    public abstract boolean refreshCachedResponse(R request);
    public abstract void storeResponse(R request, Object object);
    protected abstract boolean useCache(R request);
    protected abstract void getContent(R request) throws UnsupportedEncodingException;
    protected abstract HttpResponse execute() throws ClientProtocolException, IOException;
    protected abstract void getHeaders(String serviceUrl, R request);
    public abstract String getServiceUrl(R request);

    /**
     * Request task.
     */
    final class RequestTask extends AsyncTask<Object, WebServiceException, S> {

        /**
         * Runs off the main thread; returns null when the request threw.
         */
        @Override
        protected final S doInBackground(Object... params)
        {
            return runRequest();
        }

        /**
         * The on post execute.
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @SuppressWarnings("unchecked")
        @Override
        protected final void onPostExecute(S result)
        {
            // Runs on the main thread and passes on faulted responses too; telling fault from
            // success is left to the delegate, as JsonClientDelegate.OnRequestCompleted does.
            WebServicesResponseBase r = result;

            SdkLog.getLogger().log(Level.FINE, "JSON Request " + request.RequestName  + "completed...");
            if(delegate != null)
                delegate.OnRequestCompleted((S)r);
        }

        /**
         * The method OnProgressUpdate
         * @see android.os.AsyncTask#onProgressUpdate(Object[])
         */
        @Override
        protected final void onProgressUpdate(WebServiceException... values)
        {
            // Runs on the main thread; this is how thrown errors reach the delegate, and
            // runRequest always publishes exactly one exception.
            if(delegate != null)
                delegate.OnRequestError(values[0]);
        }

        /**
         * The method RunRequest
         */
        @SuppressWarnings("unchecked")
        private S runRequest() {
            // Names the pool thread after the request so logs and thread dumps show which call it
            // runs; the name is not restored afterward.
            Thread.currentThread().setName(request.RequestName);

            try {
                SdkLog.getLogger().log(Level.FINE, "SendRequestTask Sending Json Request: " + request.RequestName);
                return executeWithSessionRecovery(request);

            }
            catch(WebServiceException wsex)
            {
                // Publishing before cancel matters: AsyncTask drops progress published after
                // cancellation, and cancel(false) makes it call onCancelled instead of
                // onPostExecute, so the delegate gets OnRequestError but not OnRequestCompleted.
                publishProgress(new WebServiceException[] { wsex });
                cancel(false);
            }
            catch(Exception ex)
            {
                // Unexpected exceptions are wrapped with only their message, with the cause
                // attached.
                WebServiceException wex = new WebServiceException(ex.getLocalizedMessage());
                wex.originalException = ex;
                publishProgress(new WebServiceException[] { wex });
                cancel(false);
            }

            return null;
        }
    }
}
