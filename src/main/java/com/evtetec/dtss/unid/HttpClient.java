/*
 * Sends a UNID to a web service as a JSON POST over HTTP/S. execute checks the context, network
 * state and payload, builds a fixed set of headers and hands off to post. post picks an endpoint
 * path by device type through getUNIDMobileURL, opens the connection through createHttpConnection,
 * writes the payload and counts only a 200 response as success. The failures it checks for are
 * logged and reported as a false result.
 */
package com.evtetec.dtss.unid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class HttpClient {
  private static final String TAG = "UNID-ClientWS";
  private static String UNID_HOST = "service.example";
  private static String URL_SCHEME = "https://";
  private String FIRE_TV_PATH = "/v2/fire-tv";
  private String ANDROID_TV_PATH = "/v2/android-tv";
  private String ANDROID_PATH = "/v2/android";

  /**
   * Builds a User-Agent of the form UNID/<lib version>;Android/<release>-<codename>;<model> from a
   * fresh DeviceDetails snapshot; a null context gives null, though the context is not otherwise
   * read.
   */
  static String getUserAgent(Context context) {
    if (context == null) {
      return null;
    }
    DeviceDetails deviceDetails = new DeviceDetails();
    return "UNID/" + Util.getLibVersionName() + ";" +
        "Android/" + deviceDetails.getRelease() + "-" + deviceDetails.getCodeName() + ";" +
        deviceDetails.getModel();
  }

  /**
   * Returns null when the connection can't be opened or is not HTTP/S, so callers must check for
   * null before using it.
   */
  private HttpURLConnection createHttpConnection(URL url) {
    HttpURLConnection httpCon = null;
    URLConnection con = null;
    try {
      con = url.openConnection();
    } catch (IOException ex) {
      Log.e(TAG, "Failed to establish connection to server: " + ex.toString());
      return null;
    }
    if (!(con instanceof HttpURLConnection)) {
      Log.e(TAG, "Connection was not an HTTP/S connection!");
      return null;
    }
    // Timeouts are in milliseconds: 300 ms to connect and 1500 ms to read, so a slow server fails
    // the send quickly.
    con.setConnectTimeout(300);
    con.setReadTimeout(1500);
    // HTTPS connections check the server certificate with HOSTNAME_VERIFIER below.
    if (con instanceof HttpsURLConnection) {
      ((HttpsURLConnection) con).setHostnameVerifier(HttpClient.HOSTNAME_VERIFIER);
    }
    try {
      httpCon = (HttpURLConnection) con;
    } catch (ClassCastException cce) {
      Log.e(TAG, "Invalid URL [" + url.toString()+"] - cannot cast to HTTP/S connection");
      httpCon = null;
    }
    return httpCon;
  }


  /**
   * Reports false for a null context or when there is no active network, so execute can stop
   * before building a request.
   */
  private boolean isNetworkConnected(Context context) {
    if (context == null) {
      return false;
    }
    ConnectivityManager connectivityManager = (ConnectivityManager)
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }

  // verifies the server certificate against the UNID host
  static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
    @Override
    public boolean verify(String hostname, SSLSession session) {
      // Passes UNID_HOST, not the hostname argument, to the platform's default verifier, so the
      // certificate must match that host.
      return HttpsURLConnection.getDefaultHostnameVerifier().verify(UNID_HOST, session);
    }
  };

  /**
   * Returns false without a context or UNID; otherwise the result is whatever post reports.
   */
  public boolean execute(final Context context, UnauthenticatedId unidForHire) throws IOException {
    if (context == null || unidForHire == null) {
      return false;
    }

    // Synchronizing on the instance lets only one request run at a time per HttpClient.
    synchronized (this) {
      if (!isNetworkConnected(context)) {
        Log.w(TAG, "Unable to submit UNID to web service - network is not connected");
        return false;
      }
      // TextUtils.isEmpty covers both null and empty, so a UNID that yields no JSON ends the call
      // before any connection is made.
      String payload = unidForHire.toJson();
      if (TextUtils.isEmpty(payload)) {
        Log.e(TAG, "Failed to get JSON payload from UNID: " + unidForHire);
        return false;
      }

      Map<String, String> headers = new HashMap<>();
      headers.put("User-Agent", getUserAgent(context));
      headers.put("Accept", "application/json");
      headers.put("Content-Type", "application/json; charset=UTF-8");
      headers.put("Accept-Charset", "UTF-8");
      headers.put("Accept-Language", "en-US");
      headers.put("Date", Util.getDateRFC1123());
      headers.put("Connection", "close");
      return post(payload, headers, context);
    }
  }

  /**
   * Builds a curl command equivalent to the request, for debugging.
   */
  private String toCurlRequest(HttpURLConnection urlCon, byte[] payload) {
    if (urlCon == null) {
      return null;
    }
    StringBuilder str = new StringBuilder();
    str.append("curl -v ");
    str.append("-X ").append(urlCon.getRequestMethod()).append(" \\\n  ");
    Map<String, List<String>> headerMap = urlCon.getRequestProperties();
    for(Map.Entry<String, List<String>> header : headerMap.entrySet()) {
      str.append("-H \"").append(header.getKey()).append(":");
      for (String val : header.getValue()) {
        str.append(" ").append(val);
      }
      str.append("\" \\\n  ");
    }
    if (payload != null) {
      str.append("-d '").append(new String(payload)).append("' \\\n  ");
    }
    str.append("\"").append(urlCon.getURL()).append("\"");
    return str.toString();
  }

  /**
   * Fire TV is tested before generic TV, so a device matching both gets the Fire TV path; every
   * other device gets the plain Android path.
   */
  public String getUNIDMobileURL(Context context){
    if (Util.isFireTV(context)) {
      Log.d(TAG, URL_SCHEME + UNID_HOST + FIRE_TV_PATH);
      return URL_SCHEME + UNID_HOST + FIRE_TV_PATH;
    }
    if (Util.isTV(context)){
      Log.d(TAG, URL_SCHEME + UNID_HOST + ANDROID_TV_PATH);
      return URL_SCHEME + UNID_HOST + ANDROID_TV_PATH;
    }
    Log.d(TAG, URL_SCHEME + UNID_HOST + ANDROID_PATH);
    return URL_SCHEME + UNID_HOST + ANDROID_PATH;

  }

  /**
   * Returns true only when the POST completes with HTTP 200; an empty payload, a bad URL, a failed
   * connection or an I/O error all give false.
   */
  private boolean post(String postPayload, Map<String, String> reqHeaders, Context context) {
    if(TextUtils.isEmpty(postPayload)) {
      // nothing to send to the endpoint.
      Log.w(TAG, "Nothing to send over HTTP - payload to post is empty.");
      return false;
    }

    final String unidServiceUrl = getUNIDMobileURL(context);
    URL url = null;
    HttpURLConnection urlCon = null;
    try {
      url = new URL(unidServiceUrl);
    } catch (MalformedURLException ex) {
      Log.e(TAG, "Malformed URL: " + unidServiceUrl);
    }

    // url is still null here only when parsing failed above.
    if (url == null) {
      Log.e(TAG, "UNID Mobile WS URL is empty - unable to send request.");
      return false;
    }

    DataOutputStream wr = null;
    try {
      urlCon = createHttpConnection(url);
      if (urlCon == null) {
        return false;
      }

      boolean success = false;

      // Headers must be set before connect, because request properties can no longer be changed
      // once the connection is open.
      if (reqHeaders != null && !reqHeaders.isEmpty()) {
        for (Map.Entry<String, String> entry : reqHeaders.entrySet()) {
          urlCon.setRequestProperty(entry.getKey(), entry.getValue());
        }
      }
      urlCon.setRequestMethod("POST");
      urlCon.setUseCaches(false);
      urlCon.setDoOutput(true);
      urlCon.setInstanceFollowRedirects(true);
      byte[] payloadBytes = postPayload.getBytes("UTF-8");
      // The fixed length is the UTF-8 byte count, not the character count: a payload such as
      // {"a":"é"} has 9 characters but 10 bytes, because é takes two bytes in UTF-8.
      urlCon.setFixedLengthStreamingMode(payloadBytes.length);

      urlCon.connect();
      wr = new DataOutputStream(urlCon.getOutputStream());
      wr.write(payloadBytes);

      // getResponseCode blocks until the server replies; any status other than 200, including
      // other 2xx codes, is treated as a failure.
      int res = urlCon.getResponseCode();
      if (res == HttpURLConnection.HTTP_OK) {
        success = true;

      } else {
        Log.e(TAG, "Failed to send UNID payload to service resulted in HTTP status code " + res);
        Log.d(TAG, "Endpoint: " + url + " and payload " + postPayload);
      }

      return success;
    } catch(IOException ex) {
      Log.w(TAG, ex.getMessage());
      return false;
    } finally {
      if (wr != null) {
        try {
          wr.close();
        } catch (IOException ex) {
          Log.e(TAG, "Failed to close HTTP Post stream: " + ex.getMessage());
        }
      }
      if (urlCon != null) {
        urlCon.disconnect();
      }
    }
  }
}
