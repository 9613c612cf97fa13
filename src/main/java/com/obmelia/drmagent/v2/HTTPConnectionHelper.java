/*
 * Gives the application four hooks into the agent's HTTP traffic. Each hook receives the request
 * URL, and all except setupClient also receive its RequestType, so an implementation can treat
 * manifest, segment and licence requests differently.
 */
package com.obmelia.drmagent.v2;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Lets the application take part in each HTTP request the agent makes.
 */
public interface HTTPConnectionHelper {

    /**
     * Passed to the hooks so they can tell what kind of resource the URL points at.
     */
    enum RequestType {
        UNKNOWN, MEDIA_DESCRIPTOR, MEDIA_SEGMENT, LICENSE_ACQUISITION, PR_INITIATOR, PR_LICENSE_RESPONSE, PR_REVOCATION_DATA
    }

    URL rewriteURL(RequestType requestType, URL url);

    void addHeaders(RequestType requestType, URL url, Map<String, List<String>> headers);

    void setupClient(URLConnection connection, URL url);

    void processHeaders(RequestType requestType, URL url, Map<String, List<String>> headers);
}
