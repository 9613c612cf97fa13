package com.evtetec.id.android.guestcontroller;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.evtetec.id.android.DIDGuest;
import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategy;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the guest service ({guest service base URL}/client/{client id}/...). Calls carry the
 * session ids and reporting values as headers, and the guest's access token where the guest is
 * known. Answers come back on the main thread.
 */
public class GuestController {

    private static final String TAG = GuestController.class.getSimpleName();

    private static RequestQueue queue;

    public interface GuestControllerListener {
        void onResponse(GuestControllerResponse response);

        void onErrorResponse(VolleyError error);
    }

    /**
     * Reads the current guest's data.
     */
    public static void refreshGuestData(Context context, Map<String, String> sessionIds, GuestControllerListener listener) {
        send(context, Request.Method.GET, "/guest", sessionIds, true, null, listener);
    }

    /**
     * Signs in with the data of an external (social) account.
     */
    public static void loginSocial(Context context, Map<String, String> sessionIds, JSONObject loginInput, GuestControllerListener listener) {
        send(context, Request.Method.POST, "/guest/login/social", sessionIds, false,
                loginInput == null ? "{}" : loginInput.toString(), listener);
    }

    /**
     * Updates the current guest; the guest the service returns is stored through the strategy.
     */
    public static void updateGuest(Context context, Map<String, String> sessionIds, String guestUpdate,
                                   final DIDGuestDataStorageStrategy storageStrategy, final GuestControllerListener listener) {
        send(context, Request.Method.POST, "/guest", sessionIds, true, guestUpdate, new GuestControllerListener() {
            @Override
            public void onResponse(GuestControllerResponse response) {
                if (response.hasData() && !response.hasError()) {
                    storageStrategy.setGuestData(response.getData().toString());
                }
                listener.onResponse(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        });
    }

    /**
     * Exchanges a refresh token for a new token.
     */
    public static void refreshToken(Context context, Map<String, String> sessionIds, String refreshToken, GuestControllerListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("grant_type", "refresh_token");
            body.put("refresh_token", refreshToken);
        } catch (JSONException e) {
            DIDLogger.logException(TAG, e);
        }
        send(context, Request.Method.POST, "/token", sessionIds, false, body.toString(), listener);
    }

    private static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    private static void send(Context context, int method, String path, Map<String, String> sessionIds, boolean authorized,
                             String body, GuestControllerListener listener) {
        String url = DIDSessionConfig.getGuestControllerBaseURL() + "/client/" + DIDSessionConfig.getClientId() + path;
        Map<String, String> headers = new HashMap<>();
        if (sessionIds != null) {
            headers.putAll(sessionIds);
        }
        DIDGuest guest = DIDGuest.getInstance();
        if (authorized && guest.hasToken()) {
            headers.put("Authorization", "BEARER " + guest.getTokenInternal().getAccessToken());
        }
        DIDLogger.d(TAG, "Calling " + url);
        getQueue(context).add(new GuestControllerRequest(method, url, headers, body, listener));
    }

    private static class GuestControllerRequest extends Request<GuestControllerResponse> {

        private final Map<String, String> headers;
        private final String body;
        private final GuestControllerListener listener;

        GuestControllerRequest(int method, String url, Map<String, String> headers, String body, final GuestControllerListener listener) {
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onErrorResponse(error);
                }
            });
            this.headers = headers;
            this.body = body;
            this.listener = listener;
            setShouldCache(false);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return headers;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected Response<GuestControllerResponse> parseNetworkResponse(NetworkResponse response) {
            return Response.success(toResponse(response), HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected VolleyError parseNetworkError(VolleyError error) {
            if (error.networkResponse != null && !(error instanceof GuestControllerError)) {
                return new GuestControllerError(error.networkResponse, toResponse(error.networkResponse));
            }
            return error;
        }

        @Override
        protected void deliverResponse(GuestControllerResponse response) {
            listener.onResponse(response);
        }

        private static GuestControllerResponse toResponse(NetworkResponse response) {
            JSONObject json = null;
            if (response.data != null && response.data.length > 0) {
                try {
                    json = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    DIDLogger.logException(TAG, e);
                }
            }
            return new GuestControllerResponse(response.statusCode, response.headers, json);
        }
    }
}
