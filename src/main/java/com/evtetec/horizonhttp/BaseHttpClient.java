/*
 * Base HTTP client that builds request headers, endpoint URLs and Volley listener wrappers for
 * subclasses, taking account, profile, device and config values from the IHorizonConfig passed in.
 * Endpoint methods append fixed paths to the account or content URI of the loaded config. With no
 * config they fall back to an empty base, so results are bare paths such as "/account/details".
 * Session responses go through makeSessionWrapper, which stores the new session ID in the config
 * before the caller's listener runs. Failures go through makeErrorWrapper, which parses the error
 * body and hands the result first to the config's global error handler, then to the caller.
 */
package com.evtetec.horizonhttp;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;
import com.evtetec.horizonhttp.datamodel.config.ConfigResponseModel;
import com.evtetec.horizonhttp.datamodel.config.OldConfig;
import com.evtetec.horizonhttp.datamodel.session.CsgSessionModel;
import com.evtetec.horizonhttp.errors.AuthErrorResponse;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public class BaseHttpClient
{
    private static final String TAG = "BaseHttpClient";

    protected Context _context;
    protected IHorizonConfig _horizonConfig;
    protected RequestQueue _requestQueue;
    /**
     * Punctuation kept by cleanHeaderString in addition to letters, digits and space characters.
     */
    private char[] _allowedChars = new char[] { '.', '-' };


    /**
     * Stores the three collaborators as given; no config value is read until a header or URL
     * method runs.
     */
    public BaseHttpClient(Context context, IHorizonConfig horizonConfig, RequestQueue _queue) {
        _context = context;
        _horizonConfig = horizonConfig;
        _requestQueue = _queue;
    }

    protected RequestQueue getRequestQueue() { return _requestQueue; }

    /**
     * Reads a Base64 X.509 RSA public key from the given raw resource and builds
     * "accountId:millis". It reverses the whole string, encrypts it with RSA/ECB/PKCS1Padding and
     * Base64-encodes the ciphertext without line breaks. The result is the plain millis, a colon,
     * then the ciphertext: for account "abc" and millis "123" the encrypted text is "321:cba" and
     * the output is "123:<base64>". Any failure, including a missing resource, bad key or null
     * account ID, is printed and yields null.
     */
    public String getEncryptedAccountId(int resource) {
        try {
            final String csgSubscriberId = getAccountId();
            String stringTimeMillis = Long.toString(System.currentTimeMillis());

            InputStream inputStream = _context.getResources().openRawResource(resource);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            // readFully throws EOFException if fewer bytes arrive than available() reported, and
            // the catch turns that into null.
            byte[] keyBytes = new byte[inputStream.available()];
            dataInputStream.readFully(keyBytes);
            dataInputStream.close();

            X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(
                    keyBytes, Base64.NO_WRAP));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(spec);

            // Capacity is exactly the final length: ID, one colon, millis.
            StringBuilder builder = new StringBuilder(csgSubscriberId.length() + stringTimeMillis.length() + 1);
            builder.append(csgSubscriberId);
            builder.append(':');
            builder.append(stringTimeMillis);
            // Because the text is reversed before encryption, the receiver must reverse the
            // decrypted text to recover "accountId:millis".
            builder.reverse();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // PKCS#1 v1.5 padding caps the plaintext at the key size in bytes minus 11, so the ID
            // plus timestamp must fit; a longer input throws and the method returns null.
            byte[] encodedBytes = cipher.doFinal(builder.toString().getBytes());
            encodedBytes = Base64.encode(encodedBytes, Base64.NO_WRAP);

            return stringTimeMillis + ":" + new String(encodedBytes);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected String getEnvironment() {
        return _horizonConfig.getEnvironment();
    }

    protected String getTenantId() { return _horizonConfig.getTenantId(); }

    protected String getAccountId() { return _horizonConfig.getAccountId(); }

    protected String getAuthHeader() { return _horizonConfig.getAuthHeader(); }

    protected String getApiKey() { return _horizonConfig.getApiKey(); }

    private String getApiToken() { return _horizonConfig.getApiToken(); }

    private String getDisneyLifeAppVersion() { return _horizonConfig.getAppVersion(); }

    private String getActiveProfileRole() { return _horizonConfig.getActiveProfileRole(); }

    private String getActiveProfileRatingLevel() { return _horizonConfig.getActiveProfileRatingLevel(); }

    private String getCsgViewingPlanId() { return _horizonConfig.getCsgViewingPlanId(); }

    /**
     * Device-App and Device-Platform pass through cleanHeaderString, while Device-Name carries the
     * same device name unfiltered. The device app and device name must be non-null because
     * cleanHeaderString reads their length. Other null config values stay in the map as null.
     */
    protected Map<String, String> getHeaders()
    {
        final Map<String, String> headers = new HashMap<>();
        headers.put("api-key", getApiKey());
        headers.put("Authorization", getAuthHeader());
        headers.put("Device-App", cleanHeaderString(getDeviceApp()));
        headers.put("Device-App-Version", getDisneyLifeAppVersion());
        headers.put("App-Version", getAppVersion());
        headers.put("Device-ID", getDeviceId());
        headers.put("Device-Platform", cleanHeaderString(getDeviceName()));
        headers.put("Device-OS", getDeviceOS());
        headers.put("Device-OS-Version", getAndroidVersion());
        headers.put("Device-Name", getDeviceName());
        headers.put("Device-Type", getDeviceType());
        headers.put("Is-Preview", "false");
        headers.put("Role", getActiveProfileRole());
        headers.put("Rating-Level", getActiveProfileRatingLevel());
        headers.put("Csg-Viewing-Plan-Id", getCsgViewingPlanId());
        headers.put("Country", getCountry());
        headers.put("Account-Type", getAccountType());

        // Keep credentials out of the log
        final Map<String, String> loggedHeaders = new HashMap<>(headers);
        // Only the copy is filtered, so the returned map still carries both credentials; LogHelper
        // prints it only when logging is enabled.
        loggedHeaders.remove("api-key");
        loggedHeaders.remove("Authorization");
        LogHelper.d(BaseHttpClient.TAG, (new Gson()).toJson(loggedHeaders));

        return headers;
    }

    protected Map<String, String> getEmptyHeaders()
    {
        return new HashMap<>();
    }

    /**
     * Authorization is added only when requested and the token is non-null and non-empty, as
     * "Bearer <token>"; otherwise only product and device-platform are set.
     */
    protected Map<String, String> getV2Headers(boolean useAuthorization)
    {
        final Map<String, String> headers = new HashMap<>();

        headers.put("product", getProduct());
        headers.put("device-platform", getDevicePlatform());
        final String token = getApiToken();
        if(useAuthorization && token != null && !token.isEmpty()){

            headers.put("Authorization", "Bearer " + token);
        }

        return headers;
    }

    protected Map<String, String> getFbHeaders()
    {
        return new HashMap<>();
    }

    /**
     * Keeps Unicode letters, digits, space characters and the allowed punctuation and drops
     * everything else, so "My_TV (v2.1)" becomes "MyTV v2.1". A null input throws
     * NullPointerException.
     */
    private String cleanHeaderString(String headerStr)
    {
        String cleanStr = "";
        for(int i=0; i < headerStr.length(); i++)
        {
            char ch = headerStr.charAt(i);
            if(Character.isLetterOrDigit(ch) || Character.isSpaceChar(ch)  || isAllowedHeaderChar(ch))
            {
                cleanStr = cleanStr + ch;
            }
        }
        return cleanStr;
    }

    protected Map<String, String> getSubmitOrderHeaders(String systemId, String subscriberId, String sessionId)
    {
        final Map<String, String> headers = new HashMap<>();
        headers.put("CD-SystemId", systemId);
        headers.put("CD-SubscriberId", subscriberId);
        headers.put("CD-SessionId", sessionId);

        return headers;
    }

    private boolean isAllowedHeaderChar(char ch) {
        for(char allowedCh : _allowedChars)
        {
            if(allowedCh == ch)
            {
                return true;
            }
        }
        return false;
    }

    private String getDeviceType() { return _horizonConfig.getDeviceType(); }

    private String getDeviceApp() { return _horizonConfig.getDeviceApp(); }

    private String getDeviceAppFullAuth() { return _horizonConfig.getDeviceAppFullAuth(); }

    private String getDeviceOS() { return _horizonConfig.getDeviceOS(); }

    private String getDeviceId() { return _horizonConfig.getDeviceId_2(); }

    private ConfigResponseModel getConfig() { return _horizonConfig.getConfig(); }

    private OldConfig getOldConfig() { return _horizonConfig.getOldConfig(); }

    /**
     * SDK_INT rendered in decimal, e.g. 30 gives "30"; "0" if reading it throws.
     */
    private String getAndroidVersion()
    {
        String version = "";
        try {
            version = Integer.valueOf(Build.VERSION.SDK_INT).toString();
        } catch (Exception ex) {
            version = "0";
        }
        return version;
    }

    private String getAppVersion() { return _horizonConfig.getAppVersion(); }

    private String getDefaultProduct() { return _horizonConfig.getDefaultProduct(); }

    private String getProduct() { return _horizonConfig.getProduct(); }

    private String getCountry() { return _horizonConfig.getCountry(); }

    private String getLocale() { return _horizonConfig.getLocale(); }

    private String getAccountType() { return _horizonConfig.getAccountType(); }

    private String getDeviceName() { return _horizonConfig.getDeviceName(); }

    private String getDevicePlatform() { return _horizonConfig.getDevicePlatform(); }

    /**
     * The session ID is stored in the config before the caller's listener runs, so the callback
     * and any request it starts see the new session. A null model throws NullPointerException
     * before the callback is reached.
     */
    protected Response.Listener<CsgSessionModel> makeSessionWrapper(final Response.Listener<CsgSessionModel> callback) {
        return new Response.Listener<CsgSessionModel>() {
            @Override
            public void onResponse(CsgSessionModel csgSessionModel) {
                _horizonConfig.updateCsgSession(csgSessionModel.getCsgSessionId());
                callback.onResponse(csgSessionModel);
            }
        };
    }

    /**
     * Each failure yields a HorizonHttpError. With a non-null VolleyError it carries the raw error
     * plus the body parsed both as AuthErrorResponse and as GraphQlBaseResponseModel, each null if
     * it cannot be parsed; with a null VolleyError it stays empty. The config's global handler
     * always sees the error before the optional callback does.
     */
    protected Response.ErrorListener makeErrorWrapper(final String endpoint, final Response.Listener<HorizonHttpError> callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                HorizonHttpError err = new HorizonHttpError();

                if (error != null) {
                    err.setError(error);
                    err.setResponse(tryParseErrorResponse(error));
                    err.setErrorResponse(tryParseGraphQlErrorResponse(error));
                }

                handleGlobalError(err);

                if (callback != null) {
                    callback.onResponse(err);
                }
            }
        };
    }

    private void handleGlobalError(HorizonHttpError error) {
        _horizonConfig.handleGlobalError(error);
    }

    /**
     * Decodes the body with the charset named in the response headers, falling back to Volley's
     * default when none is named, then maps the JSON with the shared Gson. A missing network
     * response or any parse failure returns null.
     */
    private AuthErrorResponse tryParseErrorResponse(final VolleyError error) {
        if (error == null || error.networkResponse == null)
            return null;

        try {
            String utf8String = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
            Gson gson = ParserHelper.getGson();

            return gson.fromJson(utf8String, AuthErrorResponse.class);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same decoding as tryParseErrorResponse, but into the GraphQL model. The two parses are
     * independent, so either, both or neither may succeed for one body.
     */
    private GraphQlBaseResponseModel tryParseGraphQlErrorResponse(final VolleyError error) {
        if (error == null || error.networkResponse == null)
            return null;
        try {
            String utf8String = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
            Gson gson  = ParserHelper.getGson();
            return gson.fromJson(utf8String, GraphQlBaseResponseModel.class);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empty string when no config is loaded, so the account endpoints below reduce to paths such
     * as "/guest"; otherwise the config's account URI.
     */
    protected String getAccountUrl()
    {
        String accountUrl = "";
        if(getConfig() != null)
            accountUrl = getConfig().getAccountUri();
        return accountUrl;
    }

    public String getApiTokenUrl()
    {
        return _horizonConfig.getApiTokenUrl();
    }

    protected String getGraphQlGuestEndpoint() {
        return getAccountUrl() + "/guest";
    }
    protected String getGraphQlSubscriptionEndpoint() {
        return getAccountUrl() + "/subscription";
    }
    protected String getGraphQlLogEndpoint() {
        return getAccountUrl() + "/log";
    }
    protected String getGraphQlProductsEndpoint()
    {
        return getAccountUrl() + "/products/horizon";
    }

    /**
     * Base for most endpoints below. It is empty when no config is loaded, so getDevicesEndpoint,
     * for example, then returns "/account/device".
     */
    public String getContentUrl()
    {
        String contentUrl = "";
        if(getConfig() != null) {
            contentUrl = getConfig().getContentUri();
        }

        return contentUrl;
    }



    /**
     * Appends companyName directly as the path under a fixed host, with no encoding.
     */
    protected String getOpenIdAppAuthUserInfoEndpoint(String companyName) {
        return "https://www.googleapis.com/" + companyName;
    }
    protected String getHandoffTokenEndpoint() {
        return getContentUrl() + "/account/tv-handoff-token";
    }
    protected String getHandoffTokenConfirmEndpoint() {
        return getContentUrl() + "/account/tv-handoff-token/confirm";
    }
    protected String getHandoffTokenRedeemEndpoint() {
        return getContentUrl() + "/account/tv-handoff-token/redeem";
    }
    protected String getAccountDetailEndpoint() {
        return getContentUrl() + "/account/details";
    }
    /**
     * Returns the bare content URL. getDetailProfilesEndpoint builds on this method, so an
     * override changes both.
     */
    protected String getAllProfilesEndpoint() {
        return getContentUrl();
    }
    protected String getDetailProfilesEndpoint() {
        return this.getAllProfilesEndpoint() + "/detail";
    }
    protected String getDevicesEndpoint() {
        return getContentUrl() + "/account/device";
    }

    /**
     * qParam is inserted as-is without URL encoding, so it must already be encoded.
     */
    protected String getSearchEndpoint(String qParam) {
        return getContentUrl() + String.format("/page/search?q=%s", qParam);
    }
    protected String getPopularPageEndpoint() {
        return getContentUrl() + "/page/popular";
    }
    protected String getCsgEndpoint() {
        return getContentUrl() + "/account/csg";
    }
    /**
     * buildURI encodes core_id, so content URL B and coreId "a b" give "B/csg?core_id=a%20b".
     */
    protected String getCsgItemEndpoint(String coreId) {
        Map<String, String> params = new HashMap<>();
        params.put("core_id", coreId);
        Uri uri = buildURI(getContentUrl()+"/csg", params);
        return uri.toString();
    }
    protected String getBookDrmEndpoint(String coreId) {
        return getContentUrl() + "/page/drm/" + coreId;
    }
    protected String getEndCardEndpoint(){
        return getContentUrl()+"/page/end-card/";
    }
    protected String getEndCardListEndpoint(){
        return getContentUrl()+"/page/end-card-list/";
    }
    protected String getRecoverPasswordEndpoint() {
        return getContentUrl() + "/account/recover-password";
    }
    protected String getCouponEndpoint() {
        return getContentUrl() + "/account/coupon";
    }
    protected String getFinalizeOrderEndpoint() {
        return getContentUrl() + "/account/finalize-order";
    }
    protected String getLogEndpoint() {
        return getContentUrl() + "/account/log";
    }
    protected String getErrorLogEndpoint() {
        return getContentUrl() + "/error/log";
    }
    protected String getChannelsEndpoint(){
        return getContentUrl() + "/livetv";
    }
    protected String getInboxEndpoint(){
        return getContentUrl() + "/account/profile/inbox";
    }
    protected String getMessageCountEndpoint(){
        return getContentUrl() + "/account/profile/inbox?unread_count=true";
    }

    /**
     * A negative numDays falls back to one day while zero passes through, so -5 gives days=1 and 0
     * gives days=0. channelId is appended with no separator, so it must carry its own leading
     * slash.
     */
    protected String getEpgEndpoint(String channelId, int numDays) {
        Map<String, String> params = new HashMap<>();
        String days  = "1";
        if (numDays>=0) {
            days = Integer.toString(numDays);
        }
        params.put("days", days);

        Uri uri = buildURI(getContentUrl()+channelId, params);
        return uri.toString();
    }

    /**
     * Activity IDs are comma-joined into one fields parameter, so ["a","b"] becomes fields=a,b
     * before buildURI encodes it; an empty list gives an empty fields value.
     */
    protected String getRecentActivityEndpoint(String action, List<String> activitesIds) {
        String endpoint =  getContentUrl() + "/account/profile/recent-activity/" +action;
        final Map<String, String> params = new HashMap<>();
        params.put("fields", TextUtils.join(",", activitesIds));
        return buildURI(endpoint, params).toString();
    }
    protected String getStreamingTokenEndpoint(String tokenId) {
        return getContentUrl() + "/livetv/token/" + tokenId;
    }
    protected String getAccountEndpoint() {
        return getContentUrl() + "/account/";
    }
    protected String getFavoritesEndPoint() {
        return getContentUrl()+"/account/profile/favorite";
    }
    protected String getRecommendedFavouritesEndPoint() {
        return getContentUrl()+"/recommender";
    }
    protected String getLookupContentEndPoint() {
        return getContentUrl()+"/lookup/content";
    }
    protected String getSkusEndPoint() {
        return getContentUrl()+"/skus";
    }
    protected String getSubscriptionInfoEndPoint() { return getContentUrl()+"/account/subscription-info"; }

    /**
     * Keeps the path and any query already in url and appends each map entry as an encoded query
     * parameter. HashMap iteration order decides the parameter order, and an empty map returns the
     * parsed url unchanged.
     */
    public Uri buildURI(String url, Map<String, String> params) {
        final Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        for (final Map.Entry<String, String> param : params.entrySet()) {
            uriBuilder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return uriBuilder.build();
    }

    /**
     * delim is a regular expression. With numOfSplit 2, "k=v=w" split on "=" gives {"k": "v=w"}.
     * param must contain delim; otherwise parts has one element and parts[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    public Map<String, String> getParamMap(String param,String delim,int numOfSplit){
        String[] parts = param.split(delim,numOfSplit);
        String part1 = parts[0];
        String part2 = parts[1];
        Map<String, String> urlParam = new HashMap<String, String>();
        urlParam.put(part1,part2);
        return urlParam;
    }
    /**
     * The key is the "#P" prefix, endpoint, content URL and params joined with no separators, so
     * all four must match exactly for a hit.
     */
    public boolean isPageCached(String endpoint,String params){
        // True only when the queue's cache holds the entry getPage stores under this key and URL.
        return getRequestQueue().getCache().get("#P"+endpoint+getContentUrl()+params)==null?false:true;
    }

    /**
     * Fixed absolute URL, independent of the loaded config.
     */
    protected String getFacebookUserEndpoint()
    {
        return "https://graph.facebook.com/me";
    }
}
