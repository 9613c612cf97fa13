/*
 * Implements every HTTPConnectionHelper callback as a pass-through: URLs come back unchanged and
 * headers and connections are left as they were given.
 */
package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.HTTPConnectionHelper;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * A connection helper that changes nothing; applications override what they need.
 */
public class HTTPConnectionHelperImpl implements HTTPConnectionHelper {

    @Override
    public URL rewriteURL(RequestType requestType, URL url) {
        // Returns the same URL object, so the request goes exactly where the caller asked.
        return url;
    }

    @Override
    public void addHeaders(RequestType requestType, URL url, Map<String, List<String>> headers) {
    }

    @Override
    public void setupClient(URLConnection connection, URL url) {
    }

    @Override
    public void processHeaders(RequestType requestType, URL url, Map<String, List<String>> headers) {
    }
}
