/*
 * Sends events to the analytics server as a short session of two GET requests. The first begins a
 * session and carries device metrics and the URL-encoded events; if its lowercased body contains
 * both result and success, a second request ends the session with its duration in whole seconds.
 * sendEvents is synchronized on the class, so concurrent sends run one at a time.
 */
package com.obmelia.drmagent.v2.internal.analytics;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.RequestMethod;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.Response2;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.RetrievalRequest;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

final class SessionSender {
    static boolean sendEvent(final String deviceId, final String serverUrl, final String appKey, final CountlyEvent event) throws java.io.IOException {
        final List<CountlyEvent> events = new ArrayList();
        events.add(event);
        return sendEvents(deviceId, serverUrl, appKey, events);
    }
    
    // Opens a session carrying the events and, once the server reports success, closes it again.
    synchronized private static boolean sendEvents(final String deviceId, final String serverURL, final String APPLICATION_KEY, final List<CountlyEvent> events) throws java.io.IOException {
        long session_start_time = System.currentTimeMillis();
        final String params = "/i?app_key=" + APPLICATION_KEY + "&device_id=" + deviceId
                + "&timestamp=" + CountlyUtils.currentTimestamp() + "&hour=" + CountlyUtils.currentHour()
                + "&dow=" + CountlyUtils.dayOfWeek() + "&begin_session=1"
                + "&metrics=" + DeviceMetrics.getMetrics() + "&events=" + CountlyUtils.encodeEvents(events);
        final URL url = new URL(serverURL + params);
        boolean success = false;
        final RetrievalRequest req = new RetrievalRequest(RequestMethod.GET, url, 0);
        final Response2 resp = new Response2();
        String str;
        req.streaming = false;
        // An IOException from this request, a timeout included, propagates to the caller, which
        // decides whether to retry.
        HttpDataRetriever.performRequest(req, resp);
        str = new String(resp.data).toLowerCase();
        // A loose substring test: a body of {"result":"Success"} lowercases to contain both words
        // and counts as success.
        if (str.length() != 0 && str.contains("result") && str.contains("success")) {
            success = true;
            // Whole seconds since the first request began; 1800 ms gives 1, and anything under one
            // second gives 0, which leaves the session_duration parameter off.
            long session_duration = (System.currentTimeMillis() - session_start_time) / 1000;
            try {
                URL endSessionUrl = new URL(serverURL + "/i?app_key=" + APPLICATION_KEY + "&device_id=" + deviceId
                        + "&timestamp=" + CountlyUtils.currentTimestamp() + "&hour=" + CountlyUtils.currentHour() 
                        + "&dow=" + CountlyUtils.dayOfWeek() + "&end_session=1" 
                        + (session_duration > 0 ? "&session_duration=" + session_duration : ""));
                final RetrievalRequest endSessionRequest = new RetrievalRequest(RequestMethod.GET, endSessionUrl, 0);
                final Response2 endSessionResponse = new Response2();
                endSessionRequest.streaming = false;
                HttpDataRetriever.performRequest(endSessionRequest, endSessionResponse);
            } catch (InterruptedIOException interruptedIOException) {
                Thread.currentThread().interrupt();
                throw new DRMAgentException("Interrupted while connecting: " + interruptedIOException.getMessage(), DRMError.INTERRUPTED);
            }
            catch (java.io.IOException ex) {
            }
        }
    
        // Only the first request decides the result; other IOExceptions on the end-session request
        // are swallowed.
        return success;
    }
}
