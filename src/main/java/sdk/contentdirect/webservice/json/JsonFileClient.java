/*
 * Sends a request as a plain GET to a URL taken directly from the request's RequestName, with a
 * JSON content-type header and no body, through JsonClient's shared HTTP client. Every cache hook
 * is disabled, so each call goes to the network.
 */
package sdk.contentdirect.webservice.json;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.webservice.message.WebServicesRequestBase;
import sdk.contentdirect.webservice.message.WebServicesResponseBase;

public class JsonFileClient<R extends WebServicesRequestBase, S extends WebServicesResponseBase> extends JsonClient<R, S>
{

    /**
     * Public constructor.
     * @param r
     * @param context
     */
    public JsonFileClient(R r, Context context)
    {
        super(r, context);
    }

    @Override
    public String getServiceUrl(R request)
    {
        // RequestName must hold a full absolute URL, scheme and host included, because it is
        // passed straight to HttpGet.
        return request.RequestName; //the request name is the url
    }

    @Override
    protected void getHeaders(String serviceUrl, R request)
    {
        // A new HttpGet per call replaces any earlier one; execute sends whichever one getHeaders
        // built last.
        this.mHttpGet = new HttpGet(serviceUrl);

        this.mHttpGet.setHeader("Content-type", "application/json");
        // Appended rather than assigned, so the logged header text repeats if the instance sends
        // again.
        this.mHeaderString += "\nContent-type : application/json";
    }

    /**
     * Logs the request; a GET has no content to set.
     * @param request
     */
    @Override
    protected void getContent(R request) throws UnsupportedEncodingException
    {
        final String httpMessage = "Sending Metadata request to " + this.mHttpGet.getURI().toString() + " : \n" + this.mHeaderString;
        SdkLog.getLogger().log(Level.FINE, httpMessage);
    }

    /**
     * Executes the GET request built in getHeaders.
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    @Override
    protected HttpResponse execute()
            throws ClientProtocolException, IOException
    {
        // Uses the shared client, so the timeouts set when it was first built apply.
        return getNewHttpClient().execute(this.mHttpGet);
    }

    @Override
    public String getCachingKey(R request) {
        return null;
    }

    @Override
    public S getCachedResponse(R request) {
        return null;
    }

    @Override
    public boolean refreshCachedResponse(R request) {
        return false;
    }

    @Override
    public void storeResponse(R request, Object object) {

    }

    @Override
    protected boolean useCache(R request) {
        // Returning false makes executeRequest skip both the cache lookup and storeResponse.
        return false;
    }
}
