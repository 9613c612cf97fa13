/*
 * Serves media requests either from the cache or from the network, and lets only one open at a
 * time use a given cache key. open resolves relative DASH URIs against the content's original URI
 * and builds a cache key from the URL, adding the position when the length is known. It then polls
 * CacheManager.startDownload every 100 ms until it succeeds. A cached key is read through the
 * cached input stream, an uncached key fails in offline mode, and otherwise the superclass opens
 * the connection. close releases whichever source was used and calls finishDownload for the key
 * that startDownload accepted.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.net.Uri;

import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.android.exoplayer.upstream.HttpDataSource;
import com.obmelia.android.exoplayer.upstream.TransferListener;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaContent;
import com.obmelia.drmagent.v2.internal.dash.content.DashContentChecker;
import com.obmelia.drmagent.v2.internal.exoplayer.upstream.LoggingHttpDataSource;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * HttpDataSource which serves cached content where available and waits until the
 * cache key for a request can be used before opening it (blocking behaviour).
 */
public final class DownloadAndPlayAwareHttpDataSource extends LoggingHttpDataSource {

    /**
     * Set only when open serves from the cache; read and close use it when non-null and fall back
     * to the superclass otherwise.
     */
    private InputStream inputStream;
    private DataSpec openedDataSpec;

    /**
     * Key from the last open, reset to null by close after finishDownload, so a repeated close
     * does not finish the same key twice.
     */
    public String cacheKey;

    private DRMContentImpl content;
    private String baseUri;

    public DownloadAndPlayAwareHttpDataSource(final DRMContentImpl content,
            final String userAgent,
            final TransferListener listener,
            final int connectTimeoutMillis,
            final int readTimeoutMillis) {
        super(userAgent, listener, connectTimeoutMillis, readTimeoutMillis);
        this.content = content;
        // Used both to resolve relative DASH segment URIs and as the first part of every cache
        // key.
        this.baseUri = content.getOriginalContentURI().toString();
    }

    @Override
    public final long open(final DataSpec dataSpec) throws HttpDataSource.HttpDataSourceException {
        this.openedDataSpec = dataSpec;

        // Example: base .../p/manifest.mpd with uri seg1.m4s becomes .../p/seg1.m4s. The caller's
        // DataSpec is changed in place, so super.open also receives the absolute URI.
        if (content.getDRMContentFormat() == DRMContentFormat.MPEG_DASH && !dataSpec.uri.toString().startsWith("http")) {
            String relativeURL = baseUri.substring(0, baseUri.lastIndexOf("/")) + "/" + dataSpec.uri;
            dataSpec.uri = Uri.parse(relativeURL);
        }

        String url;
        // HLS and DASH keys use the bare URI, while other formats prefix it with "GET: ".
        switch (content.getDRMContentFormat()) {
            case HTTP_LIVE_STREAMING:
            case MPEG_DASH:
                url = dataSpec.uri.toString();
                break;
            default:
                url = "GET: " + dataSpec.uri.toString();
                break;
        }

        // Requests with a known length get their position appended to the cache key
        if (content.getDRMContentFormat() == DRMContentFormat.MPEG_DASH) {
            // Example: a known-length request at position 1000 gets "@1000", so two ranges of one
            // resource get different keys; segmented DASH keys by URI alone.
            if (!DashContentChecker.isSegmented(content) && dataSpec.length != -1L) {
                url += "@" + dataSpec.position;
            }
        } else if (dataSpec.length != -1L) {
            url += "@" + dataSpec.position;
        }

        cacheKey = CacheManager.buildKey(baseUri, url, null);

        boolean downloadStarted = false;

        // Poll until the download for this key can start
        while (!downloadStarted) {
            try {
                // Blocks the calling thread; an interrupt during the sleep ends the wait with a
                // DRMAgentException instead of looping.
                downloadStarted = CacheManager.startDownload(cacheKey);

                if (!downloadStarted) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                DRMAgentLogger.w(DownloadAndPlayAwareHttpDataSource.class.getSimpleName(),
                        "Interrupted while waiting ");
                throw new DRMAgentException("Interrupted while waiting: " + e.getMessage(), DRMError.CACHE_CONTENT_RETRIEVAL_ERROR);
            }
        }

        if (CacheManager.isCached(cacheKey)) {
            // Only DASH passes its DataSpec to getMediaContent; other formats pass null.
            DataSpec partialDataSpec = content.getDRMContentFormat() != DRMContentFormat.MPEG_DASH ? null : dataSpec;
            final CachedMediaContent mediaContent = CacheManager.getMediaContent(cacheKey, partialDataSpec);
            inputStream = mediaContent.getInputStream();
            // The cached body size is reported as the opened length.
            return mediaContent.getResponseBodySize();
        }
        else if (DRMUtilities.offlineMode) {
            DRMAgentLogger.w(DownloadAndPlayAwareHttpDataSource.class.getSimpleName(),
                "In offline mode, will not download required data");
            throw new DRMAgentException("In offline mode, can not download data", DRMError.IO_HTTP_OFFLINE_MODE_ERROR);
        } else {
            try {
                // inputStream stays null on this path, so read and close delegate to the
                // superclass.
                return super.open(dataSpec);
            } catch (Exception e) {
                throw new DRMAgentException("Exception occurred while opening: " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
            }
        }
    }

    @Override
    public final int read(final byte[] buffer, final int offset, final int length) throws HttpDataSource.HttpDataSourceException {
        if (inputStream != null) {
            // Checked before each cached read so a cancelled load stops even if the stream would
            // not block.
            if (Thread.currentThread().isInterrupted()) {
                throw new HttpDataSource.HttpDataSourceException("Interrupted while waiting for read", openedDataSpec,
                        HttpDataSource.HttpDataSourceException.TYPE_READ);
            }
            try {
                return inputStream.read(buffer, offset, length);
            } catch (InterruptedIOException e) {
                // Restores the interrupt flag that the caught exception would otherwise hide from
                // callers.
                Thread.currentThread().interrupt();
                throw new DRMAgentException("Interrupted while reading: " + e.getMessage(), DRMError.INTERRUPTED);
            } catch (IOException e) {
                throw new HttpDataSource.HttpDataSourceException(e, openedDataSpec, HttpDataSource.HttpDataSourceException.TYPE_READ);
            }
        } else {
            try {
                return super.read(buffer, offset, length);
            } catch (Exception e) {
                throw new DRMAgentException("Exception occurred while opening: " + e.getMessage(), DRMError.IO_HTTP_READ_ERROR, e.getCause());
            }
        }
    }

    @Override
    public final void close() throws HttpDataSource.HttpDataSourceException {
        try {
            if (inputStream != null) {
                try {
                    inputStream.close();
                    // Cleared only after a successful close; a failing close leaves the stream
                    // set.
                    this.inputStream = null;
                } catch (InterruptedIOException e) {
                    Thread.currentThread().interrupt();
                    throw new DRMAgentException("Interrupted IO exception occurred while closing input stream: " + e.getMessage(),
                            DRMError.INTERRUPTED);
                } catch (IOException e) {
                    throw new DRMAgentException("Exception occurred while closing: " + e.getMessage(), DRMError.IO_HTTP_READ_ERROR, e);
                }
                // A cached request opened no connection, so it skips super.close; the finally
                // block still runs first.
                return;
            }
        } finally {
            // Runs on every path, including a failed stream close.
            if (cacheKey != null) {
                CacheManager.finishDownload(cacheKey);
                cacheKey = null;
            }
        }
        super.close();
    }
}
