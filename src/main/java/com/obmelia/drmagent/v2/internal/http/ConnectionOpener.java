/*
 * Builds configured HttpURLConnection objects from a Request, using the shared timeouts,
 * User-Agent and optional helper held in this object's public fields. openConnection picks a
 * direct or HTTP-proxy connection, lets the helper adjust it, then sets timeouts, request method,
 * caller headers, an optional byte Range, no automatic redirects and the User-Agent, in that
 * order. Failures while opening are rethrown as the agent's own exception types.
 */
package com.obmelia.drmagent.v2.internal.http;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.exceptions.MediaRetrievalException;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Gathers all the parameters used to open and configure HTTP connections.
 */
public final class ConnectionOpener {

    /**
     * Sent as the User-Agent on every connection, replacing any User-Agent given in the request
     * headers.
     */
    public String userAgent = DRMUtilities.DEFAULT_USER_AGENT;
    public HTTPConnectionHelper connectionHelper;
    /** Connect timeout, in seconds. */
    public int connectTimeout = 15;
    /** Read timeout, in seconds. */
    public int readTimeout = 15;
    public boolean debugEnabled = false;

    /**
     * Open a connection with the given HTTP request method for the target URL
     * by instantiating, configuring and returning {@link HttpURLConnection}.
     *
     * @throws com.obmelia.drmagent.v2.exceptions.MediaRetrievalException
     *         if the connection could not be opened
     * @return The opened connection
     */
    public final HttpURLConnection openConnection(final String requestMethod,
                                          final Request request) throws IOException {
        // The connection is returned unconnected; headers and method can only be changed before
        // the caller connects.
        try {
            // Proxy connection requested?
            HttpURLConnection connection;
            if (request.proxy != null) {
                final ProxyDetails proxyDetails = request.proxy;

                // The InetSocketAddress constructor tries to resolve the proxy host name when it
                // is created.
                final Proxy httpProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                        proxyDetails.host, proxyDetails.port));

                // The cast needs an http or https URL.
                connection = (HttpURLConnection)request.url.openConnection(httpProxy);
            } else {
                connection = (HttpURLConnection)request.url.openConnection();
            }

            // Let the helper set up the connection
            if (connectionHelper != null) {
                // The helper runs first, so the timeouts, request method and User-Agent set below
                // replace any it chose.
                connectionHelper.setupClient(connection, request.url);
            }

            // Convert seconds to milliseconds
            connection.setConnectTimeout(connectTimeout * 1000);
            // The default of 15 seconds becomes 15000 ms; zero means no timeout in
            // HttpURLConnection.
            connection.setReadTimeout(readTimeout * 1000);

            // Sets the request method
            switch (requestMethod) {
                case "GET":
                    // Only POST enables output, so only POST callers can write a request body.
                    connection.setDoOutput(false);
                    connection.setRequestMethod("GET");
                    break;
                case "POST":
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    break;
                case "HEAD":
                    connection.setDoOutput(false);
                    connection.setRequestMethod("HEAD");
                    break;
                default:
                    // Method names are case-sensitive here: "get" falls into this branch.
                    throw new DRMAgentException("Unhandled HTTP request type: " + requestMethod, DRMError.NOT_SUPPORTED);
            }

            // Adding request headers
            addRequestHeaders(connection, request);

            // Set HTTP range request?
            if (request.rangeLength > 0 && request.rangeStart >= 0) {
                // The range end is inclusive: rangeStart 100 with rangeLength 50 gives
                // "bytes=100-149". The default zero length sends no Range header.
                final StringBuilder sb = new StringBuilder();
                sb.append("bytes=").append(request.rangeStart).append('-')
                        .append(request.rangeStart + request.rangeLength - 1);

                connection.addRequestProperty("Range", sb.toString());
            }

            // Redirects are not followed automatically
            connection.setInstanceFollowRedirects(false);
            // This runs after addRequestHeaders, so setRequestProperty replaces a User-Agent from
            // request.headers.
            connection.setRequestProperty("User-Agent", userAgent);

            DRMUtilities.addAkamaiPragma(connection);

            return connection;

        } catch (SocketTimeoutException ste) {
            // SocketTimeoutException extends InterruptedIOException, so it must be caught first. A
            // timeout then does not set the thread's interrupt flag.
            throw new DRMAgentException("Interrupted while opening connection: " + ste.getMessage(),
                    DRMError.IO_HTTP_ERROR);
        } catch (InterruptedIOException iioe) {
            // Restores the interrupt flag so code further up the call chain can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new DRMAgentException("Interrupted while opening connection: " + iioe.getMessage(),
                    DRMError.INTERRUPTED);
        } catch (IOException ioe) {
            // All other I/O failures keep the target URL with the error.
            throw new MediaRetrievalException(request.url, 0, "Error while opening connection: " + ioe.getMessage(),
                    DRMError.IO_HTTP_ERROR);
        }
    }

    /**
     * Copies request.headers onto the connection. Nothing is added when the map is null.
     */
    private static void addRequestHeaders(final URLConnection connection, final Request request) {
        if (request.headers != null) {
            for (Map.Entry<String, List<String>> entry : request.headers.entrySet()) {
                final List<String> value = entry.getValue();
                final String headerValue;
                // A null or empty value list still sends the header, with an empty value.
                if (value == null || value.isEmpty())
                    headerValue = "";
                else
                    // Only the first value of a header is sent
                    headerValue = value.get(0);

                // addRequestProperty appends, so a key the helper already set keeps its earlier
                // value too.
                connection.addRequestProperty(entry.getKey(), headerValue);
            }
        }
    }

    /**
     * Only url is set by the constructor. headers and proxy may stay null, and the range fields
     * default to zero.
     */
    public static final class Request {

        public URL url;
        public Map<String, List<String>> headers;
        /**
         * A proxy is set when the URL is connected through an intermediate
         * HTTP proxy server.
         */
        public ProxyDetails proxy;
        public long rangeStart;
        public long rangeLength;

        public Request(final URL url) {
            this.url = url;
        }
    }

    public static final class ProxyDetails {

        public String host;
        public int port;

        /**
         * Creates a new instance.
         */
        public ProxyDetails(final String host, final int port) {
            this.host = host;
            this.port = port;
        }

        /**
         * Only used for text output; it is not read by the connection code.
         */
        @Override
        public final String toString() {
            return "ProxyDetails{" +
                    "_proxyHost='" + host + '\'' +
                    ", _proxyPort=" + port +
                    '}';
        }
    }
}
