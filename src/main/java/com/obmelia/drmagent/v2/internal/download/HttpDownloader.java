/*
 * Fetches one HTTP media part into the cache. cacheSegment skips parts that are already cached and
 * whose target validates. Otherwise it issues a streaming GET, narrowed to a byte range when the
 * part carries one, and stores the body through a ThrottledInputStream capped at the rate from
 * setBandwidthLimit. Failures are logged and rethrown as DRMAgentException, with an error code
 * chosen by exception type. Interruption reaches the caller as InterruptedException, or as the
 * INTERRUPTED code with the thread flag set again.
 */
package com.obmelia.drmagent.v2.internal.download;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpDownloader implements DownloadAndPlayManager.CacheTask {

    /**
     * Long.MAX_VALUE means unlimited, because ThrottledInputStream passes reads straight through
     * for exactly that value.
     */
    private long bandwidthLimit = Long.MAX_VALUE;

    @Override
    public final void setBandwidthLimit(long bitrateLimitBps) {
        // The limit is only read when a stream is wrapped, so a new value affects later segments,
        // not one already streaming.
        bandwidthLimit = bitrateLimitBps;
    }

    @Override
    public final void cacheSegment(CachedMediaInfo.Part mediaPart) throws InterruptedException {
        // This cast sits before the try block, so any other Part type escapes as a
        // ClassCastException rather than a DRMAgentException.
        final CachedMediaInfo.HttpPart httpPart = (CachedMediaInfo.HttpPart) mediaPart;

        final String cacheRef = httpPart.cacheName;
        final String target = httpPart.target;

        // Both checks must pass to skip; a cached entry whose target fails validation is fetched
        // again.
        if (CacheManager.isCached(cacheRef) && CacheManager.validateTarget(mediaPart)) {
            DRMAgentLogger.d("HttpURLMeh", "Data already retrieved for %s", target);
            return;
        }

        DRMAgentLogger.d("HttpURLMeh", "Retrieving data for cache reference: %s (%s)", httpPart, cacheRef);

        final long tStart = System.currentTimeMillis();

        try {
            final HttpDataRetriever.RetrievalRequest request = new HttpDataRetriever.RetrievalRequest(
                HttpDataRetriever.RequestMethod.GET, new URL(target), 0);

            // We don't need the full data read for us to store contents
            request.streaming = true;

            // Only parts reporting themselves valid are narrowed to length bytes starting at
            // index. Any other part fetches the whole resource.
            if (httpPart.isValid()) {
                DRMAgentLogger.v("HttpURLMeh", "Byte-range request, will narrow the request to %d bytes @ %d", httpPart.length,
                    httpPart.index);
                request.byteCount = httpPart.length;
                request.byteOffset = httpPart.index;
            }

            final HttpDataRetriever.Response2 response = new HttpDataRetriever.Response2();
            ThrottledInputStream throttled = null;
            try {
                HttpDataRetriever.performRequest(request, response);

                // Checked after the request returns so a cancelled task stops before any body is
                // written into the cache.
                if (Thread.currentThread().isInterrupted()) {

                    DRMAgentLogger.d("HttpURLMeh", "Have been interrupted while making HTTP request, will bail");

                    // Bail now!
                    throw new InterruptedException("Interrupted after making HTTP request");
                }

                final long tDownloaded = System.currentTimeMillis();

                // Each read adds its bits to a one-second window and sleeps once the window
                // exceeds the limit. For example, at 8000000 bps roughly 1 MB is read before a
                // pause.
                throttled = new ThrottledInputStream(response.stream, bandwidthLimit);

                // Content length of the HTTP body
                int length = response.contentLength;

                // The entry is recorded as a GET with status 200, and contentLength is given both
                // as the entry size and as the number of bytes to store.
                CacheManager.storeFromStream(CacheManager.createMediaContent(cacheRef, "GET",
                    200, (String) null, length, (byte[]) null), throttled, length);

                DRMAgentLogger.d("HttpURLMeh", "Data retrieved for cache reference: %s (%s) in %d", httpPart, cacheRef,
                    (System.currentTimeMillis() - tStart));

            }
            finally {
                // throttled stays null when the request failed before the stream was wrapped.
                DRMUtilities.closeQuietly((HttpURLConnection) null, throttled);
            }

        }
        catch (InterruptedException e) {
            DRMAgentLogger.v("HttpURLMeh", "Interrupted while performing download, will bail");
            // Rethrown unchanged so callers can tell cancellation apart from failure.
            throw e;
        }
        catch (DRMAgentException e) {
            DRMAgentLogger.e("HttpURLMeh", e.getMessage());
            throw e;
        }
        catch (InterruptedIOException e) {

            // Re-interrupt the thread
            Thread.currentThread().interrupt();

            DRMAgentLogger.e("HttpURLMeh", e.getMessage());

            // This includes the InterruptedIOException that ThrottledInputStream throws when its
            // sleep is interrupted. Thread.sleep clears the flag when it throws, hence the
            // interrupt above. The error is reported as INTERRUPTED rather than as a network
            // error.
            throw new DRMAgentException("Interrupted IO exception occurred while caching: " + e.getMessage(), DRMError.INTERRUPTED);

        }
        catch (IOException e) {
            // InterruptedIOException is a subclass of IOException, so it must be caught first to
            // keep its INTERRUPTED code.
            DRMAgentLogger.e("HttpURLMeh", e.getMessage());

            throw new DRMAgentException("IO exception occurred while caching: " + e.getMessage(), DRMError.IO_NETWORK_ERROR, e);

        }
        catch (Exception e) {
            // DRMAgentException is caught earlier and passes through unwrapped; any other
            // exception becomes IO_HTTP_ERROR with its cause kept.
            DRMAgentLogger.e("HttpURLMeh", e.getMessage());
            throw new DRMAgentException("Error occurred while caching: " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
        }

    }
}
