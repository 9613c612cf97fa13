/*
 * Turns a Volley request failure into the text shown to the user. getMessage sorts the error by
 * type: timeouts and network failures map to fixed localized strings, and server or auth failures
 * go to handleServerError. handleServerError reads the HTTP status and, for a few codes, parses
 * the body as a flat JSON map of strings. An error code found there is looked up in the OldConfig
 * localized messages of the shared HorizonAppBase held in a static field.
 */
package com.evtetec.disneylife.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.horizonhttp.datamodel.config.LocalizedData;
import com.evtetec.horizonhttp.datamodel.config.LocalizedMessage;
import com.evtetec.horizonhttp.datamodel.config.OldConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Returns appropriate message which is to be displayed to the user
 * against the specified error object.
 */
public class VolleyErrorHelper {

    private final static String TAG = "VolleyErrorHelper";

    private static HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    /**
     * Determines the type of error and returns appropriate message.
     *
     * @param error Volley VolleyError.
     * @param context Context.
     * @return Error message.
     */
    public static String getMessage(Object error, Context context) {

        // Checked before the server and network tests, so a timeout gives the unknown-server-error
        // text. Anything matching none of the three branches, null included, falls through to the
        // raw key lookup at the end.
        if (error instanceof TimeoutError) {
            return MessageHelper.getLocalizedString(context.getResources().getString(
                R.string.unknownServerError));
        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return MessageHelper.getLocalizedString(context.getResources().getString(
                R.string.noInternet));
        }

        return MessageHelper.getLocalizedString("unknown_server_error");
    }

    /**
     * Determines whether the error is related to network.
     */
    private static boolean isNetworkProblem(Object error) {

        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server.
     */
    private static boolean isServerProblem(Object error) {

        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Handles the server error, tries to determine whether to show a stock message or to
     * show a message retrieved from the server.
     */
    private static String handleServerError(Object err, Context context) {

        // The cast holds because getMessage routes only ServerError and AuthFailureError here, and
        // both are Volley errors.
        VolleyError volleyError = (VolleyError) err;

        NetworkResponse response = volleyError.networkResponse;

        // Without a response there is no status to inspect, so the generic error text at the end
        // is returned.
        if (response != null) {
            switch (response.statusCode) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                // Only 401, 422, 403 and 404 have their body inspected for a server message; every
                // other status gets the stock unknown-server-error text.
                case 422:
                case HttpURLConnection.HTTP_FORBIDDEN:
                case HttpURLConnection.HTTP_NOT_FOUND:
                    try {

                        Gson gson = new Gson();
                        String json = new String(response.data);
                        // The body must be a JSON object of string values; any other shape throws,
                        // is caught below, and leaves the Volley message as the result.
                        Map<String, String> data = gson.fromJson(json,
                            new TypeToken<Map<String, String>>() {

                            }.getType());
                        OldConfig oldConfig = horizonApp.getOldConfig();

                        // Both keys are required. Example: a 422 body {'message':'Bad
                        // input','error_code':'E1'} is looked up as 'e1'; if there is no OldConfig
                        // or no entry for it, the result is 'E1: Bad input'.
                        if (data != null
                            && data.containsKey("message")
                            && data.containsKey("error_code")) {

                            if (oldConfig != null) {

                                LocalizedMessage localizedMessage = oldConfig.getLocalizedMessages()
                                        .get(data.get("error_code").toLowerCase());

                                if (localizedMessage != null) {
                                    // Only the first localized entry's text is used; an empty list
                                    // throws and ends in the Volley message fallback.
                                    return localizedMessage.getData().get(0).getText();
                                } else {
                                    return data.get("error_code") + ": "
                                            + data.get("message");
                                }
                            }
                            return data.get("error_code") + ": "
                                + data.get("message");
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "applyFonts error", ex);
                    }

                    // Reached when a key is missing or parsing failed; the Throwable message may
                    // be null.
                    return volleyError.getMessage();
                default:
                    return MessageHelper.getLocalizedString(context.getResources().getString(
                        R.string.unknownServerError));
            }
        }

        return MessageHelper.getLocalizedString(context.getResources().getString(
            R.string.genericError));
    }
}
