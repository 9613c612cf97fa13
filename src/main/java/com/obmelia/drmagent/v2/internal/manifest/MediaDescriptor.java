package com.obmelia.drmagent.v2.internal.manifest;

import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;

import java.net.URL;
import java.util.Arrays;

/**
 * Base class modelling properties common to both media manifests and the data
 * elements they describe.
 */
public abstract class MediaDescriptor {

    /**
     * Initialized via the constructor or {@link #setUrl(java.net.URL)}.
     */
    protected URL url;
    protected HttpDataRetriever.MediaDataProvider listener;
    /**
     * Passed on to the retrieval requests made for this descriptor.
     */
    protected boolean cacheEnabled;
    /**
     * All flags start false. MediaSegment passes resumable on as the clearCache flag of its
     * retrieval requests.
     */
    protected boolean initialized = false;
    protected boolean resumable = false;
    protected boolean failed = false;

    /**
     * Creates a new MediaDescriptor.
     *
     * @param url The target URL for the described resource
     */
    protected MediaDescriptor(final URL url) {
        this.url = url;
    }

    /**
     * Sets the provider passed on to data retrieval.
     */
    public final void setListener(final HttpDataRetriever.MediaDataProvider listener) {
        this.listener = listener;
    }

    /**
     * Sets the URL for this MediaDescriptor.
     *
     * @param url The target URL for retrieving HTTP data
     */
    public final void setUrl(final URL url) {
        this.url = url;
    }

    public final URL getUrl() {
        return this.url;
    }

    /**
     * Data must not be null. An array of exactly 20000 bytes is returned as is. Any other length
     * returns a copy of at most 20000 bytes: 30000 bytes give the first 20000, and 500 bytes give
     * a copy of all 500.
     */
    protected static byte[] trimData(final byte[] data) {
        final int DATA_LIMIT = 20000;

        byte[] mediaData = data;

        // Only the first DATA_LIMIT bytes are returned
        if (data.length != DATA_LIMIT) {
            mediaData = Arrays.copyOfRange(data, 0, Math.min(data.length, DATA_LIMIT));
        }

        return mediaData;
    }

    /**
     * Sets the cache flag passed on to retrieval requests.
     *
     * @param enabled {@code true} if data needs to be cached
     */
    public final void setCacheEnabled(final boolean enabled) {
        this.cacheEnabled = enabled;
    }

    /**
     * @return {@code true} by default
     */
    public boolean isReady() {
        // Returns true unless a subclass overrides it.
        return true;
    }
}
