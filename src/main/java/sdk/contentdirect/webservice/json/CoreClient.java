/*
 * Fills in the JsonClient steps for a core call: getHeaders builds the POST on the service URL and
 * sets JSON headers, getContent serializes the request into its body, and execute sends it on a
 * new HTTP client. getHeaders has to run before the other two, because both read the mHttpPost it
 * creates. Every cache hook opts out, so no response is looked up or stored.
 */
package sdk.contentdirect.webservice.json;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.webservice.message.WebServicesRequestBase;
import sdk.contentdirect.webservice.message.WebServicesResponseBase;

/**
 * Client for core service calls: the request goes as a JSON POST to the subscriber service, to
 * ServicesDomain + SERVICE_ENDPOINT + "/" + the service name (or to SubscriberServiceUrl when it is
 * set). Core responses are never cached.
 */
public class CoreClient<R extends WebServicesRequestBase, S extends WebServicesResponseBase> extends JsonClient<R, S> {

    public CoreClient(R request, Context context) {
        super(request, context);
    }

    @Override
    public String getServiceUrl(R request) {
        // A non-null SubscriberServiceUrl replaces the domain and endpoint; with none set, domain
        // D and request name N give D + SERVICE_ENDPOINT + "/" + N.
        String baseUrl = request.SubscriberServiceUrl != null
                ? request.SubscriberServiceUrl
                : request.ServicesDomain + SERVICE_ENDPOINT;
        return baseUrl + "/" + request.RequestName;
    }

    @Override
    protected void getHeaders(String serviceUrl, R request) {
        this.mHttpPost = new HttpPost(serviceUrl);
        this.mHttpPost.setHeader("Content-Type", "application/json");
        this.mHttpPost.setHeader("Accept", "application/json");
        // Appended so that the log line in getContent shows the header; Accept is not added to it.
        mHeaderString += "Content-Type: application/json\n";
    }

    @Override
    protected void getContent(R request) throws UnsupportedEncodingException {
        // The body is built before logging, so the log shows exactly what is sent.
        String body = mParser.toJSONRequest(request);
        SdkLog.getLogger().log(Level.FINE, "Sending request to " + mHttpPost.getURI() + " : \n" + mHeaderString + body);
        // Encoded as UTF-8; the content type is set on the entity as well, since StringEntity
        // would otherwise label it text/plain.
        StringEntity entity = new StringEntity(body, HTTP.UTF_8);
        entity.setContentType("application/json");
        this.mHttpPost.setEntity(entity);
    }

    @Override
    protected HttpResponse execute() throws ClientProtocolException, IOException {
        return getNewHttpClient().execute(this.mHttpPost);
    }

    @Override
    protected boolean useCache(R request) {
        return false;
    }

    @Override
    public String getCachingKey(R request) {
        return getServiceUrl(request);
    }

    /**
     * With caching off, the lookup returns null, a refresh is always asked for and storeResponse
     * does nothing.
     */
    @Override
    public S getCachedResponse(R request) {
        return null;
    }

    @Override
    public boolean refreshCachedResponse(R request) {
        return true;
    }

    @Override
    public void storeResponse(R request, Object object) {
    }
}
