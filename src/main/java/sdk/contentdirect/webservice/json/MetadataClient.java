/*
 * Sends metadata service requests as plain HTTP GETs and keeps their responses in one memory cache
 * that every instance shares. getServiceUrl builds the target URL from the request, and that same
 * string is the cache key, so two requests that resolve to the same URL share one entry.
 * getHeaders creates the HttpGet that getContent logs and execute sends, so it has to run before
 * both. The request's cacheResponse and refreshCachedResponse flags are returned to JsonClient
 * through useCache and refreshCachedResponse.
 */
package sdk.contentdirect.webservice.json;

import android.content.Context;

import cd.sdk.interfaces.ICache;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.webservice.message.WebServicesRequestBase;
import sdk.contentdirect.webservice.message.WebServicesResponseBase;
import sdk.contentdirect.webservice.util.MemoryCache;

public class MetadataClient<R extends WebServicesRequestBase, S extends WebServicesResponseBase> extends JsonClient {

    /**
     * Read it only through getRequestCache, which creates it on first use; code that touches the
     * field directly may find it still null.
     */
    protected static ICache mRequestCache = null;

    public MetadataClient(WebServicesRequestBase baseRequest, Context pContext) {
        super(baseRequest, pContext);
    }

    @Override
    public String getServiceUrl(WebServicesRequestBase baseRequest) {

        // Check if MetadataServicesUrl is set first
        String baseUrl = "";
        // An explicit MetadataServicesUrl takes precedence over ServicesDomain. If both are null
        // the base stays empty and the result begins with a bare slash.
        if(baseRequest.MetadataServicesUrl != null) {
            baseUrl = baseRequest.MetadataServicesUrl;
        }
        else if(baseRequest.ServicesDomain != null) {
            baseUrl = "https://metadata." + baseRequest.ServicesDomain.replace("https://services.", "")
                    .replace("https://services2.", "");
        }


        // Build url path
        String requestPath = baseRequest.GetRequestUrl().replaceAll(" ", "%20");

        // Without this, the same path with and without a trailing slash would give two URLs and so
        // two separate cache keys.
        if (!requestPath.endsWith("/")) {
            requestPath = requestPath + "/";
        }

        // Spaces in the path were already turned into %20. For example, base B and path
        // "Product/Id/5" give "B/Product/Id/5/".
        return baseUrl + "/" + requestPath;
    }

    @Override
    protected void getHeaders(String methodName, WebServicesRequestBase baseRequest) {
        // Only builds the GET for the given URL. It must run before getContent and execute, which
        // both read mHttpGet.
        this.mHttpGet = new HttpGet(methodName);
    }

    @Override
    protected void getContent(WebServicesRequestBase baseRequest) throws UnsupportedEncodingException {
        // A GET carries no body, so this override only logs the target at FINE.
        String logMsg = "Sending Metadata request to " + mHttpGet.getURI().toString() + " : " + "\n" + mHeaderString;
        SdkLog.getLogger().log(Level.FINE, logMsg);
    }

    @Override
    protected HttpResponse execute() throws ClientProtocolException, IOException {
        // A new HTTP client is obtained for every call.
        return getNewHttpClient().execute(this.mHttpGet);
    }

    /**
     * Returns the previously cached response for a web service request.
     *
     * @param request
     * @return S
     */
    @SuppressWarnings("unchecked")
    @Override
    public S getCachedResponse(WebServicesRequestBase request) {
        String key = getCachingKey(request);
        // The unchecked cast relies on storeResponse having stored a response of the matching type
        // under this same URL key.
        return (S)getRequestCache().getObject(key, null);
    }

    private static synchronized ICache getRequestCache(){
        // Created lazily on first use. The field is shared, since each call gets a new client and
        // cached entries must outlive it.
        if(mRequestCache == null){
            mRequestCache = new MemoryCache();
        }
        return mRequestCache;
    }

    @Override
    protected boolean useCache(WebServicesRequestBase request) {
        return request.cacheResponse;
    }

    @Override
    public String getCachingKey(WebServicesRequestBase baseRequest) {
        // Keys on the full service URL, so requests that differ only in fields that neither
        // GetRequestUrl nor the base URL encode share one cache entry.
        return getServiceUrl(baseRequest);
    }

    @Override
    public void storeResponse(WebServicesRequestBase request, Object response) {
        getRequestCache().storeObject(getCachingKey(request), response);
    }

    @Override
    public boolean refreshCachedResponse(WebServicesRequestBase request) {
        return request.refreshCachedResponse;
    }
}
