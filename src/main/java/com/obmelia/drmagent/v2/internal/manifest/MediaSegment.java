package com.obmelia.drmagent.v2.internal.manifest;

import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.download.BaseDownloader;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.hls.EncryptionInfo;
import com.obmelia.drmagent.v2.internal.hls.HlsPlaylist2;

import java.net.URL;
import java.util.Arrays;

/**
 * Models associated properties of the manifest file and the data it encapsulates.
 */
public final class MediaSegment extends MediaDescriptor implements Comparable {

    /**
     * A media segment always belongs to an HLS Playlist.
     */
    private HlsPlaylist2 node;

    private EncryptionInfo segmentGroup;
    private String tag;
    private String location;
    private int segmentNumber;

    /**
     * The segment data, set by {@link #fetchData()} and checked by {@link #hasHeader()}.
     */
    private byte[] data;

    /**
     * A value of -1 means the duration or start time has not been set.
     */
    private float totalDuration = -1;
    private float startsAt = -1;
    private int bitRate;

    private String segmentUrl;

    private long byteRangeStart;
    private long byteRangeLength;

    public MediaSegment(final URL baseUrl) {
        super(baseUrl);
    }

    /**
     * Segments are ordered by the text of their URL. Comparing against anything that is not a
     * MediaSegment throws ClassCastException.
     */
    @Override
    public final int compareTo(final Object other) {
        return url.toString().compareTo(((MediaSegment)other).url.toString());
    }

    @Override
    public final String toString() {
        // This prints the entire data array, which is not trimmed.
        return "MediaSegment{" +
                "_byteRangeLen=" + byteRangeLength +
                ", mMediaSegmentNumber=" + segmentNumber +
                ", mMediaSegmentTag='" + tag + '\'' +
                ", mMediaSegmentLocation='" + location + '\'' +
                ", mTotalDuration=" + totalDuration +
                ", mStartsAt=" + startsAt +
                ", mMediaSegmentData=" + Arrays.toString(data) +
                ", mBitRate=" + bitRate +
                ", _mediaSegmentURLStr='" + segmentUrl + '\'' +
                ", _byteRangeStart=" + byteRangeStart +
                "} " + super.toString();
    }

    public final void setNode(final HlsPlaylist2 node) {
        this.node = node;
    }

    public final float getStartsAt() {
        return startsAt;
    }

    public final void setStartsAt(final float startsAt) {
        this.startsAt = startsAt;
    }

    public final String getLocation() {
        return location;
    }

    public final void setLocation(final String location) {
        this.location = location;
    }

    public final int getSegmentNumber() {
        return segmentNumber;
    }

    public final void setSegmentNumber(final int segmentNumber) {
        this.segmentNumber = segmentNumber;
    }

    public final void setSegmentGroup(final EncryptionInfo group) {
        segmentGroup = group;
    }

    public final EncryptionInfo getSegmentGroup() {
        return segmentGroup;
    }

    public final String getTag() {
        return tag;
    }

    public final void setTag(final String tag) {
        this.tag = tag;
    }

    public final URL getBaseUrl() {
        return url;
    }

    public final float getTotalDuration() {
        return totalDuration;
    }

    public final void setTotalDuration(final float duration) {
        totalDuration = duration;
    }

    public final void setBitRate(final int bitRate) {
        this.bitRate = bitRate;
    }

    public final void setByteRangeLength(final long length) {
        byteRangeLength = length;
    }

    public final long getByteRangeLength() {
        return byteRangeLength;
    }

    public final void setByteRangeStart(final long start) {
        byteRangeStart = start;
    }

    public final long getByteRangeStart() {
        return byteRangeStart;
    }

    /**
     * Returns the media segment data, trimmed to the first 20000 bytes. The
     * {@link #data} field is used to avoid re-fetching data on later invocations.
     *
     * @return The HLS segment data
     * @throws Exception
     */
    public final byte[] fetchData() throws Exception {
        // The same 20000-byte limit is passed to the retrieval request and applied again by
        // trimData on return.
        final int DATA_LIMIT = 20000;

        DRMAgentLogger.d("MediaDescriptor", "Retrieving media segment data: " + DATA_LIMIT);

        String url;

        // Is the data already available?
        if (data != null) {
            // Data fetched earlier is reused without network or cache access. Only the returned
            // value is trimmed.
            return MediaSegment.trimData(data);
        }

        // This needs setNode to have been called, because the cache key is built by walking up
        // from the segment's playlist.
        url = buildSegmentUrl(this);

        // Media segment not cached? Then, involve the HTTP data retriever
        if (!CacheManager.isCached(url)) {
            final HttpDataRetriever.RetrievalRequest request = new HttpDataRetriever.RetrievalRequest(url, HttpDataRetriever.RequestMethod.GET, this.url, DATA_LIMIT, cacheEnabled);
            request.clearCache = resumable;
            // The field keeps the full retrieved array, and only the return value is trimmed.
            data = HttpDataRetriever.retrieve(request, listener).data;
        } else {
            data = CacheManager.getMediaContent(url).getData();
        }

        DRMAgentLogger.d("MediaDescriptor", "Retrieved media segment data");

        return MediaSegment.trimData(data);
    }

    public final boolean hasHeader() throws Exception {
        // fetchData stores the data, so the header check needs no second retrieval. The data must
        // hold at least 4 bytes, or indexing throws ArrayIndexOutOfBoundsException.
        if (data == null) {
            fetchData();
        }

        // Checks for the "PRE" 0x07 header
        return data[0] == 'P' && data[1] == 'R' && data[2] == 'E' && data[3] == 0x07;
    }

    /**
     * Builds the cache key of the segment from the top-level playlist URL and
     * the segment URL with a "smallsegment" query parameter.
     */
    private static String buildSegmentUrl(final MediaSegment segment) {
        // The key always uses the root playlist's URL, so the same segment URL maps to the same
        // key under a given root, whichever nested playlist holds it.
        HlsPlaylist2 node = segment.node;

        // Get the top-level playlist
        while (true) {
            final HlsPlaylist2 parentPlaylist = node.getParentPlaylist();
            if (parentPlaylist == null) {
                break;
            }
            node = parentPlaylist;
        }

        // The suffix is appended to the URL text as is.
        return BaseDownloader.buildCacheKey(node.url, segment.url + "?smallsegment");
    }

    /**
     * Drops the cache entry of this segment.
     */
    public final boolean cacheData() {
        // This removes the entry stored under the segment's cache key and always returns true.
        CacheManager.deleteItem(buildSegmentUrl(this), true);

        return true;
    }

    public final boolean hasByteRange() {
        // Only the length decides: a range starting at 0 still counts when its length is nonzero.
        return byteRangeLength != 0;
    }

    public final boolean isEncrypted() {
        final EncryptionInfo group = segmentGroup;
        // A segment with no encryption group counts as unencrypted.
        return group != null && group.isEncrypted();
    }
}
