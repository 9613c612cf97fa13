package com.obmelia.drmagent.v2.internal.http;

import android.os.Build;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.exceptions.MediaAuthenticationRequiredRetrievalException;
import com.obmelia.drmagent.v2.exceptions.MediaNotFoundRetrievalException;
import com.obmelia.drmagent.v2.exceptions.MediaRetrievalException;
import com.obmelia.drmagent.v2.exceptions.MediaServerSideRetrievalException;
import com.obmelia.drmagent.v2.exceptions.MediaUnexpectedContentTypeRetrievalException;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaContent;
import com.obmelia.drmagent.v2.internal.http.Request2;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.util.StreamBufferUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Class responsible for interaction with the web to retrieve HTTP data.
 */
public final class HttpDataRetriever {

    /**
     * Handles the HTTP specifics for making the request and retrieving the data.
     *
     * @param request the data required by the method to make the HTTP request.
     * @param response receives the result of the request.
     */
    public static void performRequest(final RetrievalRequest request, final Response response) throws IOException {

        // Refuse network access in offline mode
        if (DRMUtilities.offlineMode) {
            DRMAgentLogger.w("HttpDataRetriever", "In offline mode, will not download required data");
            throw new DRMAgentException("In offline mode, can not download data", DRMError.IO_HTTP_OFFLINE_MODE_ERROR);
        }

        DRMAgentLogger.v("HttpDataRetriever", "Retrieving content for: " + request.contentId);
        DRMAgentLogger.v("HttpDataRetriever", "URL: " + request.url);
        DRMAgentLogger.v("HttpDataRetriever", "Number of bytes: " + request.byteCount);

        // Process any helper
        URL url = request.url;

        if (DRMUtilities.httpHelper != null) {
            url = DRMUtilities.httpHelper.rewriteURL(request.requestType, request.url);
        }

        final Request2 request2 = new Request2(url);

        if (request.isByteRange()) {
            request2.rangeStart  = request.byteOffset;
            request2.rangeLength = request.byteCount;
        }

        final Map<String, List<String>> headers = new HashMap<>();
        request2.headers = headers;

        if (DRMUtilities.httpHelper != null) {
            DRMUtilities.httpHelper.addHeaders(request.requestType, url, headers);
        }

        // Put any custom headers
        if (request.headers != null) {
            headers.putAll(request.headers);
        }

        // Check to see if we are going to proxy
        if (DRMUtilities.proxy != null) {
            DRMAgentLogger.v("HttpDataRetriever", "Proxy enabled, will add to outbound request: " + DRMUtilities.proxy);
            request2.proxy = DRMUtilities.proxy;
        }

        // Open a default HTTP connection
        final HttpURLConnection connection = DRMUtilities.effectiveConfigStore.openConnection(request.method, request2);

        if (request.streaming) {
            // Clear any previous stream in the response
            response.stream = null;
        }

        if (DRMUtilities.httpHelper != null) {
            DRMUtilities.httpHelper.setupClient(connection, url);
        }

        InputStream is = null;

        try {
            final long startTime = System.currentTimeMillis();
            connection.connect();

            DRMAgentLogger.d("HttpDataRetriever", "Connection opened in " + (System.currentTimeMillis() - startTime) + " millisecond(s)");

            // Set up the data for the method if required
            switch (request.method) {
                case POST:
                    if (request.body != null) {
                        final OutputStream connectionOutputStream = connection.getOutputStream();
                        connectionOutputStream.write(request.body);
                        connectionOutputStream.flush();
                        connectionOutputStream.close();
                    }
                default:
                    break;
            }

            // Check the response code
            final int responseCode = connection.getResponseCode();

            DRMAgentLogger.d("HttpDataRetriever", "Received HTTP " + responseCode + " from server");

            // Let the listener look at what we have
            if (DRMUtilities.httpHelper != null) {
                DRMUtilities.httpHelper.processHeaders(request.requestType, url, connection.getHeaderFields());
            }

            // Handle the response depending on the HTTP status
            switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_PARTIAL:

                // Retrieve the InputStream from the connection
                is = connection.getInputStream();

                // Here the response is OK and there is data
                String contentType = connection.getContentType();

                // Check if the response is compressed, chunked, or standard

                // Set the defaults
                boolean compressed = false;
                long contentLength = Long.MAX_VALUE;

                final String contentLengthHeader = connection.getHeaderField("Content-Length");

                if (contentLengthHeader != null) {
                    // Compressed or standard
                    contentLength = Long.parseLong(contentLengthHeader);

                    if (contentLength < 0) {
                        throw new IOException("Invalid Content-Length: " + contentLengthHeader);
                    }

                    final String contentEncoding = connection.getHeaderField("Content-Encoding");
                    if ((contentEncoding != null) && (!"identity".equalsIgnoreCase(contentEncoding)) ) {
                        if ("gzip".equalsIgnoreCase(contentEncoding)) {
                            compressed = true;
                            contentLength = Long.MAX_VALUE;
                        } else {
                            throw new IllegalStateException("Unsupportd compression algorithm: " + contentEncoding);
                        }
                    }
                } else {
                    // Chunked or unknown, the length stays unknown
                    final String transferEncoding = connection.getHeaderField("Transfer-Encoding");

                    if (transferEncoding != null) {
                        transferEncoding.equals("chunked");
                    }
                }

                // Content type can be of the form:
                //   <type>/<subtype>[;...]

                if (contentType != null) {
                    final String[] tokens = contentType.split(";");
                    contentType = tokens[0].trim().toLowerCase();
                }

                final String contentRange = connection.getHeaderField("Content-Range");

                if (DRMAgentLogger.isLoggableV()) {
                    DRMAgentLogger.v("HttpDataRetriever", "Handling %d OK for URL: %s", connection.getResponseCode(), request.url);
                    DRMAgentLogger.v("HttpDataRetriever", "  Content Type:   %s", contentType);
                    DRMAgentLogger.v("HttpDataRetriever", "  Compressed:   %s", compressed ? "yes" : "no");
                    DRMAgentLogger.v("HttpDataRetriever", "  Chunked:   %s", !compressed ? "no" : "yes");
                    DRMAgentLogger.v("HttpDataRetriever", "  Content Length: %s", (contentLength == Long.MAX_VALUE) ? "Unknown" : String.valueOf(contentLength));

                    if (request.isByteRange()) {
                        if (contentRange != null) {
                            DRMAgentLogger.v("HttpDataRetriever", "  Content Range:  %s", contentRange);
                        }
                    }
                }

                if (request.isByteRange() && (contentRange == null)) {
                    // This is wrong
                    DRMAgentLogger.w("HttpDataRetriever", "   Content Range:  Not supported by remote server!");

                    if (DRMUtilities.effectiveConfigStore.debugEnabled) {
                        // Simulate the byte range request by returning the whole thing
                        request.byteOffset = 0;
                        request.byteCount  = contentLength;
                    } else {
                        throw new DRMAgentException("Remote server does not support byte-range requests", DRMError.IO_HTTP_ERROR);
                    }
                }

                DRMUtilities.logAkamaiInfo(connection);

                response.contentType = contentType;
                response.contentLength = (int) contentLength;
                response.totalLength = response.contentLength;

                if (request.method != RequestMethod.HEAD) {
                    // Check supported types from the specified MimeType
                        if (!request.allowedContentTypes.isEmpty()
                                && ((contentType == null) || !request.allowedContentTypes.contains(contentType))) {
                            // Read the body so that it can be reported with the exception, without caching it
                            final boolean useCache = request.useCache;
                            request.useCache = false;
                            try {
                                readStream(request, response, contentLength, is);
                            } finally {
                                request.useCache = useCache;
                            }
                            throw new MediaUnexpectedContentTypeRetrievalException(request.url, contentType, response.data);
                        }

                        if (request.streaming) {
                            // Set the input stream in the response, closing it releases the connection
                            response.stream = new BufferedInputStream(is) {
                                @Override
                                public void close() throws IOException {
                                    try {
                                        super.close();
                                    } finally {
                                        DRMUtilities.closeQuietly(connection, null);
                                    }
                                }
                            };
                        } else {
                            // Simply read the data
                            readStream(request, response, contentLength, is);
                        }

                        if (request.isByteRange()) {
                            if (contentRange != null) {
                                final String totalLength = contentRange.substring(contentRange.lastIndexOf('/') + 1);
                                if (!"*".equals(totalLength.trim())) {
                                    response.totalLength = Long.parseLong(totalLength.trim());
                                }
                            }
                        }
                    }
                break;

                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case 307: // Temporary redirect
                    // Handle redirection
                    final String redirectUrl = connection.getHeaderField("Location");

                    if (redirectUrl == null) {
                        throw new DRMAgentException("No location header found on 30x redirect", DRMError.IO_HTTP_ERROR);
                    }

                    DRMAgentLogger.d("HttpDataRetriever", "Handling 30x for URL: " + redirectUrl);

                    // Replace the content URL
                    request.url = new URL(redirectUrl);
                    for (final URL visited : response.redirectUrls) {
                        if (visited.toExternalForm().equals(request.url.toExternalForm())) {
                            if (request.useCache) {
                                // Drop the cached redirect out of the repeated target, so cached redirects cannot loop either
                                CacheManager.deleteItem(CacheManager.buildKey(redirectUrl, "REDIRECT", null), false);
                            }
                            throw new DRMAgentException("Redirect loop found for: " + redirectUrl, DRMError.IO_HTTP_ERROR);
                        }
                    }
                    response.redirectUrls.add(request.url);

                    if (request.useCache) {
                        // Create a new cached item
                        final StringBuilder headerBuilder = new StringBuilder();
                        headerBuilder.append("Content-Length: 0");
                        headerBuilder.append("\r\nLocation: ").append(redirectUrl);

                        final CachedMediaContent mc = CacheManager.createMediaContent(request.contentId, request.method.name(),
                                connection.getResponseCode(), headerBuilder.toString(), 0, (byte[])null);
                        CacheManager.storeItem(mc);

                        // Re-key the request under the redirect target
                        request.contentId = CacheManager.buildKey(redirectUrl, "REDIRECT", null);
                    }

                    // Retry against the redirect target
                    performRequest(request, response);
                    connection.disconnect();
                    break;

                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    // This should never be cached since the content can not be accessed
                    throw new MediaAuthenticationRequiredRetrievalException(request.url);

                case HttpURLConnection.HTTP_NOT_FOUND:
                    // This should never be cached since the content can not be accessed
                    throw new MediaNotFoundRetrievalException(request.url);

                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                case HttpURLConnection.HTTP_BAD_GATEWAY:
                case HttpURLConnection.HTTP_UNAVAILABLE:
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                case HttpURLConnection.HTTP_VERSION:

                    // Read the error body so it can be passed along with the exception
                    final byte[] errorBuffer = readErrorStream(connection.getErrorStream());

                    throw new MediaServerSideRetrievalException(request.url, responseCode, errorBuffer);

                default:
                    throw new MediaRetrievalException(request.url, responseCode, "Unhandled response code: " + responseCode, DRMError.IO_HTTP_ERROR);
            }
        } catch (final SocketTimeoutException ste) {
            DRMAgentLogger.e("HttpDataRetriever", "Timeout during IO exception occurred: " + ste.getMessage(), ste);
            throw new DRMAgentException("Interrupted IO exception occurred: " + ste.getMessage(), DRMError.IO_HTTP_ERROR);
        } catch (final InterruptedIOException iioe) {
            // Restore the interrupt flag of the current thread
            Thread.currentThread().interrupt();
            DRMAgentLogger.e("HttpDataRetriever", "Interrupted IO exception occurred: " + iioe.getMessage(), iioe);
            throw new DRMAgentException("Interrupted IO exception occurred: " + iioe.getMessage(), DRMError.INTERRUPTED);
        } catch (final IOException ioe) {
            DRMAgentLogger.e("HttpDataRetriever", "HTTP IO error occurred: " + ioe.getMessage(), ioe);
            throw new MediaRetrievalException(request.url, 0, "HTTP error occurred: " + ioe.getMessage(), DRMError.IO_HTTP_ERROR);
        } catch (final DRMAgentException e) {
            throw e;
        } catch (final Exception e) {
            DRMAgentLogger.e("HttpDataRetriever", "Error occurred while making request: " + e.getMessage(), e);
            throw new DRMAgentException("Error occurred while making request: " + e.getMessage(), DRMError.IO_ERROR, e);
        } finally {
            // A streamed response releases the connection when its stream is closed
            if (!request.streaming || response.stream == null) {
                DRMUtilities.closeQuietly(connection, is);
            }
        }
    }

    private static byte[] readErrorStream(InputStream stream) {
        if (stream == null) {
            return new byte[0];
        }
        // Just read all the bytes present in the stream and return them
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                // Use a reasonable 8 kb buffer
                StreamBufferUtils.copyStream(stream, baos, 0, 8192);
                baos.flush();
                baos.close();
            } finally {
                stream.close();
            }

            // return the byte array representing the error stream
            return baos.toByteArray();
        } catch (Exception e) {
            throw new DRMAgentException("Error while copying error stream: " + e.getMessage(), DRMError.IO_HTTP_ERROR);
        }
    }

    private static void readStream(final RetrievalRequest request, final Response response, long contentLength, final InputStream is)
            throws IOException, InterruptedException {

        DRMAgentLogger.d("HttpDataRetriever", "Retrieving data from stream: " + (request.byteCount == 0 ? "all" : request.byteCount) + " byte(s) requested "
                + (request.useCache ? "(caching)" : "(no caching)") );

        final ByteArrayOutputStream os;

        final long expectedLength = (request.byteCount == 0) ? contentLength : Math.min(contentLength, request.byteCount);

        if (contentLength != Long.MAX_VALUE && expectedLength >= 0 && expectedLength <= Integer.MAX_VALUE
                && Build.VERSION.SDK_INT > 16) {
            // The size is known so allocate the buffer right away
            os = new DRMUtilities.ExactByteArrayStream((int) expectedLength);
        } else {
            // The size is unknown so let the buffer grow
            os = new ByteArrayOutputStream();
        }

        // Push all the data into the buffer we chose
        final long bytesRead = StreamBufferUtils.copyStream(is, os, (int) request.byteCount, 16192);

        DRMAgentLogger.d("HttpDataRetriever", "Data retrieved from stream: " + bytesRead + " byte(s)");

        // Validate the bytes read
        if (request.byteCount != 0) {
            if (contentLength != Long.MAX_VALUE) {
                // A content length shorter than the requested range is acceptable,
                // in that case the whole content is expected.
                final long expectedBytes =
                        (contentLength < request.byteCount) ? contentLength : request.byteCount;

                if (bytesRead != expectedBytes) {
                    throw new IOException("Read too few bytes: read " + bytesRead + " but expected " + request.byteCount);
                }
            }
        }

        // In case a content length is defined, make sure it matches the bytes read
        if (contentLength != Long.MAX_VALUE && bytesRead != contentLength) {
            // Surplus bytes are only tolerated up to API level 16
            if ((bytesRead <= contentLength) || (Build.VERSION.SDK_INT > 16)) {
                throw new IOException("Read too few bytes: read " + bytesRead + " but expected " + contentLength);
            }
        }

        // Build the return buffer
        final byte[] buf = os.toByteArray();

        // Assign the buffer to the response
        response.totalLength = response.contentLength = (int) bytesRead;
        response.data = buf;

        if (request.useCache) {
            final CachedMediaContent mc = CacheManager.createMediaContent(request.contentId, "", 200, null, response.data.length, response.data);
            CacheManager.storeItem(mc);
        }
    }

    // Pass caught exceptions directly up the stack
    public static Response retrieve(final RetrievalRequest request, final MediaDataProvider provider) throws Exception {
        final Response response = new Response();
        URL url = request.url;

        if (DRMUtilities.httpHelper != null) {
            url = DRMUtilities.httpHelper.rewriteURL(HTTPConnectionHelper.RequestType.MEDIA_DESCRIPTOR, request.url);
        }

        DRMAgentLogger.d("HttpDataRetriever", "Retrieving content for: " + request.contentId);
        DRMAgentLogger.d("HttpDataRetriever", "URL: " + url);
        DRMAgentLogger.d("HttpDataRetriever", "Number of bytes: " + request.byteCount);
        DRMAgentLogger.d("HttpDataRetriever", "Clear caches: " + request.clearCache);

        if (provider != null) {
            // Here we have a media data provider so let's use this
            // instead of actually doing an HTTP fetch.
            DRMAgentLogger.v("HttpDataRetriever", "Media data provider registered, using that");
            response.data = provider.getData();
        } else {
            // No media data provider registered

            // Get the cached items
            boolean cached = CacheManager.isCached(request.contentId);

            DRMAgentLogger.d("HttpDataRetriever", "Cached data available: " + cached);

            // Check if we need to download the data or can just use the cache
            if (request.clearCache || !cached) {
                if (request.clearCache && cached) {
                    // Clear the cache right away
                    DRMAgentLogger.d("HttpDataRetriever", "Cached data found for " + url + " but need to refresh, clearing it");
                    CacheManager.deleteItem(request.contentId, true);
                }

                final AtomicReference<Exception> failure = new AtomicReference<>();

                // Perform the request on a separate thread and wait for it
                final Thread requestThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            performRequest(request, response);
                        } catch (final Exception e) {
                            failure.set(e);
                        }
                    }
                });
                requestThread.start();
                requestThread.join();

                // Here just re-throw it, if any
                if (failure.get() != null) {
                    throw failure.get();
                }
            } else {
                // Cached data is available and does not need to be cleared
                DRMAgentLogger.d("HttpDataRetriever", "Content cached already for: " + url);

                final CachedMediaContent mc = CacheManager.getMediaContent(request.contentId);

                switch (mc.responseCode) {
                case 200:
                case 206:
                    // Everything is OK here, read all the stream bytes
                    response.data = mc.readData();
                    break;

                case 301:
                case 302:
                case 303:
                case 307:
                    // Resolve the pointer
                    final String location = ((String[]) DRMUtilities.parseHeaders(mc.responseHeaders).get(1))[1];
                    final URL redirectTarget = request.url = new URL(location);
                    request.contentId = CacheManager.buildKey(location, "REDIRECT", null);
                    final Response cachedResponse = retrieve(request, null);
                    cachedResponse.redirectUrls.add(0, redirectTarget);
                    return cachedResponse;

                default:
                    // Any other response code, just read the stream as a regular 200
                    response.data = mc.readData();
                    break;
                }
            }
        }

        // Return the result
        return response;
    }

    /**
     * HTTP request methods supported by the retriever.
     */
    public enum RequestMethod {
        GET, HEAD, POST;
    }

    /**
     * Parameters of an HTTP retrieval.
     */
    public static final class RetrievalRequest {
        public RetrievalRequest(final String contentId, final RequestMethod method, final URL url, final int byteCount, final boolean useCache) {
            this(method, url, byteCount);
            this.useCache = useCache;
            this.contentId = contentId;
        }

        public RetrievalRequest(final RequestMethod method, final URL url, final int byteCount) {
            this.method = method;
            this.byteCount = byteCount;
            this.url = url;
        }

        /** Supported HTTP request method (e.g. GET, POST) */
        public RequestMethod method;
        /** Boolean flag that indicates if this is a range request or not */
        public final boolean isByteRange() {
            return this.byteCount > 0 && this.byteOffset >= 0;
        }

        /** True to store the received content in the cache */
        public boolean useCache = false;

        /** Content ID used as the caching key for the content */
        public String contentId;
        /** Number of bytes to request. If zero, no range HTTP request is performed */
        public long byteCount;
        /** The zero-based offset in bytes */
        public long byteOffset = 0L;
        /** URL of the item to be retrieved */
        public URL url;

        /** List of allowed content types, empty to allow any */
        public List<String> allowedContentTypes = Collections.emptyList();

        /** The HTTP request headers */
        public Map<String, List<String>> headers;
        /** Request body in the event of a POST request */
        public byte[] body;
        /** The type of request being performed */
        public HTTPConnectionHelper.RequestType requestType = HTTPConnectionHelper.RequestType.UNKNOWN;

        /** True to have the data returned as an InputStream instead of a byte array */
        public boolean streaming;
        /** True to clear the caches related to this request */
        public boolean clearCache;
    }

    /**
     * Result of an HTTP retrieval.
     */
    public static final class Response {
        /** The data read from the response */
        public byte[] data;
        /** The content-type as reported by the server */
        public String contentType;
        /** The content length from the 'Content-Length' header or the number of bytes read */
        public int contentLength;
        /** The total length of the resource, taken from the content range for byte range requests */
        public long totalLength;
        /** The URLs the request was redirected to */
        public List<URL> redirectUrls = new ArrayList<>();

        /** InputStream from the connection, set when the request is streaming */
        public InputStream stream;
    }

    public interface MediaDataProvider {
        byte[] getData();
    }
}
