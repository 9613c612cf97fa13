/*
 * Turns one DASH representation from a live-profile manifest into a list of download items, each
 * holding a URL and a hash key of that URL. The parser first builds a CustomRepresentationHolder,
 * which picks a chunk extractor from the container MIME type and reads the representation's
 * segment index. resolveInitializationUri uses that extractor and index to decide on an
 * initialization request, which mergeRangedUris joins with the index range where it can. After
 * that item comes one item per segment, or a single whole-file item when there is no segment index
 * and no initialization item.
 */
package com.sollaza.sdk.lib.an.exoplayer.download;

import android.content.Context;
import android.net.Uri;

import com.sollaza.sdk.lib.an.exoplayer.interfaces.IRendererUtility;
import com.sollaza.sdk.lib.an.exoplayer.utils.HashKeyUtils;
import com.cd.sdk.lib.models.download.DashOnDemandDownloadItem;
import com.cd.sdk.lib.models.enums.Enums;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.rawcc.RawCcExtractor;
import com.google.android.exoplayer2.source.chunk.ChunkExtractorWrapper;
import com.google.android.exoplayer2.source.dash.DashSegmentIndex;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.util.MimeTypes;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;

/**
 * Passes the LIVE DashProfile value to the base parser; all the live-specific work is in
 * buildDashDownloadItems.
 */
public final class DashLiveManifestDownloadParser extends BaseDashManifestDownloadParser{

    public DashLiveManifestDownloadParser(final Context context, final IRendererUtility rendererUtility) {
        super(context,
                rendererUtility,
                Enums.DashProfile.LIVE.getValue());
    }

    /**
     * Items come out in request order: the initialization item first if there is one, then
     * segments by ascending number. Every item carries the same period, adaptation set, track
     * type, bitrate and language.
     */
    @Override
    protected List<DashOnDemandDownloadItem> buildDashDownloadItems(
            final DashManifest dashManifest,
            final Representation representation,
            final String baseUrl,
            final Enums.MediaTrackType mediaTrackType,
            final int periodIndex,
            final int adaptionSetIndex) {
        final List<DashOnDemandDownloadItem> downloadItems = new ArrayList<>();
        // Both flags are true, so a fragmented MP4 extractor here gets flags 4 | 8 = 12. The
        // period duration limits the segment count to this period.
        final CustomRepresentationHolder representationHolder = new CustomRepresentationHolder(
                dashManifest.getPeriodDurationUs(periodIndex), representation, true, true);
        final Uri initializationUri = resolveInitializationUri(representationHolder);
        // Null when the container is a text type (no extractor) or when neither an initialization
        // nor an index range is needed; in that case only segment items are built.
        if (initializationUri != null) {
            final DashOnDemandDownloadItem current = new DashOnDemandDownloadItem(
                    periodIndex,
                    adaptionSetIndex,
                    mediaTrackType.getValue(),
                    representation.format.bitrate,
                    representation.format.language);
            current.url = initializationUri.toString();
            try {
                current.hashKey = HashKeyUtils.getMD5HashKey(current.url);
            } catch (NoSuchAlgorithmException e) {
                // MD5 unavailable: the item is kept without a hash key
            }
            downloadItems.add(current);
        }
        // A representation without a segment index is a single file. The initialization item
        // above already fetches it whole (its ranges are not kept); otherwise it is listed once,
        // at the representation's own URL.
        final boolean singleFile = representationHolder.segmentIndex == null;
        final int segmentCount = singleFile ? (initializationUri == null ? 1 : 0) : representationHolder.getSegmentCount();
        // Requests segmentCount segment numbers starting at the first segment number; a count of 3
        // starting at 1 yields segments 1, 2 and 3. A count of zero or less adds no segment items.
        final int firstSegmentNum = singleFile ? 0 : representationHolder.getFirstSegmentNum();
        for (int i = firstSegmentNum; i < firstSegmentNum + segmentCount; i++) {
            final DashOnDemandDownloadItem current = new DashOnDemandDownloadItem(
                    periodIndex,
                    adaptionSetIndex,
                    mediaTrackType.getValue(),
                    representation.format.bitrate,
                    representation.format.language);
            // For a segmented representation, the segment's RangedUri is resolved against the
            // representation base URL, so relative segment paths become absolute.
            current.url = singleFile ? representation.baseUrl : representationHolder.getSegmentUrl(i).resolveUriString(representation.baseUrl);
            try {
                current.hashKey = HashKeyUtils.getMD5HashKey(current.url);
            } catch (NoSuchAlgorithmException e) {
                // MD5 unavailable: the item is kept without a hash key
            }
            downloadItems.add(current);
        }
        return downloadItems;
    }

    /**
     * Returns the URI to fetch before the segments, or null. The initialization range is requested
     * only while the extractor reports no sample formats, and the index range only when the
     * representation has no segment index of its own.
     */
    private Uri resolveInitializationUri(final CustomRepresentationHolder representationHolder) {
        if (representationHolder.chunkExtractor == null) {
            return null;
        }
        final Representation representation = representationHolder.representation;
        final RangedUri initializationUri =
                (representationHolder.chunkExtractor.getSampleFormats() == null)
                        ? representation.getInitializationUri()
                        : null;
        final RangedUri indexUri = (representationHolder.segmentIndex == null)
                ? representation.getIndexUri()
                : null;
        if (initializationUri == null && indexUri == null) {
            return null;
        }
        // At least one input is non-null at this point, and mergeRangedUris then returns non-null,
        // so this path always yields a URI.
        final RangedUri finalRequestUri = mergeRangedUris(representationHolder, initializationUri, indexUri);
        if (finalRequestUri != null) {
            // Resolving against the representation base URL gives the absolute address that is
            // logged and returned.
            final Uri segmentUri = finalRequestUri.resolveUri(representationHolder.representation.baseUrl);
            SdkLog.getLogger().log(Level.INFO, "Initialization chunk url: " + segmentUri.toString());
            return segmentUri;
        }
        return null;
    }

    /**
     * Joins the two ranges into one request when attemptMerge can do so. If they can't be joined,
     * the index range is dropped and only the initialization range is returned. With no
     * initialization range, the index range is returned as it is, which may be null.
     */
    private static RangedUri mergeRangedUris(final CustomRepresentationHolder representationHolder,
                                             final RangedUri initializationUri,
                                             final RangedUri indexUri) {
        final String baseUrl = representationHolder.representation.baseUrl;
        RangedUri requestUri;
        if (initializationUri != null) {
            requestUri = initializationUri.attemptMerge(indexUri, baseUrl);
            if (requestUri == null) {
                requestUri = initializationUri;
            }
        } else {
            requestUri = indexUri;
        }
        return requestUri;
    }

    /**
     * Per-representation state: picks an extractor for the container format and exposes the
     * segment index with segment numbers shifted by segmentNumOffset. The offset is added to
     * numbers going out and subtracted from numbers coming in.
     */
    protected static final class CustomRepresentationHolder {

        public Representation representation;
        public DashSegmentIndex segmentIndex;
        /**
         * Null for text containers, which resolveInitializationUri reads as no initialization
         * request.
         */
        final ChunkExtractorWrapper chunkExtractor;
        /**
         * Passed to the segment index when counting segments, finding segment numbers and
         * measuring durations.
         */
        private long periodDurationUs;
        private int segmentNumOffset;

        CustomRepresentationHolder(long periodDurationUs, Representation representation,
                               boolean enableEventMessageTrack, boolean enableCea608Track) {
            this.periodDurationUs = periodDurationUs;
            this.representation = representation;
            String containerMimeType = representation.format.containerMimeType;
            if (isTextMimeType(containerMimeType)) {
                chunkExtractor = null;
            } else {
                Extractor extractor;
                // Raw closed-caption containers get an extractor built from the format itself, and
                // WebM gets a Matroska extractor with cue seeking off. Every other non-text type
                // falls through to fragmented MP4.
                if (MimeTypes.APPLICATION_RAWCC.equals(containerMimeType)) {
                    extractor = new RawCcExtractor(representation.format);
                } else if (isWebmMimeType(containerMimeType)) {
                    extractor = new MatroskaExtractor(MatroskaExtractor.FLAG_DISABLE_SEEK_FOR_CUES);
                } else {
                    // A flag bit is set only for an option passed as true; with both options false
                    // the extractor gets 0.
                    int flags = 0;
                    if (enableEventMessageTrack) {
                        flags |= 4;
                    }
                    if (enableCea608Track) {
                        flags |= 8;
                    }
                    extractor = new FragmentedMp4Extractor(flags);
                }
                chunkExtractor = new ChunkExtractorWrapper(extractor, representation.format);
            }
            // May be null; buildDashDownloadItems then treats the representation as a single file
            // and does not call the segment getters below.
            segmentIndex = representation.getIndex();
        }

        /**
         * Returns the first available segment number.
         */
        public int getFirstSegmentNum() {
            return segmentIndex.getFirstSegmentNum() + segmentNumOffset;
        }

        /**
         * Returns the segment count.
         */
        public int getSegmentCount() {
            return segmentIndex.getSegmentCount(periodDurationUs);
        }

        /**
         * Returns the start time of a segment.
         *
         * @param segmentNum The segment number.
         * @return The start time of the segment, in microseconds.
         */
        public long getSegmentStartTimeUs(int segmentNum) {
            return segmentIndex.getTimeUs(segmentNum - segmentNumOffset);
        }

        /**
         * Returns the end time of a segment.
         *
         * @param segmentNum The segment number.
         * @return The end time of the segment, in microseconds.
         */
        public long getSegmentEndTimeUs(int segmentNum) {
            // Example: a segment that starts at 4,000,000 microseconds and lasts 2,000,000
            // microseconds ends at 6,000,000 microseconds.
            return getSegmentStartTimeUs(segmentNum)
                    + segmentIndex.getDurationUs(segmentNum - segmentNumOffset, periodDurationUs);
        }

        /**
         * Returns the segment number of the segment containing a given timestamp.
         *
         * @param positionUs The timestamp in microseconds.
         * @return The segment number.
         */
        public int getSegmentNum(long positionUs) {
            return segmentIndex.getSegmentNum(positionUs, periodDurationUs) + segmentNumOffset;
        }

        /**
         * Returns a {@link RangedUri} defining the location of a segment for the
         * representation.
         *
         * @param segmentNum The segment number.
         * @return The {@link RangedUri} for the segment.
         */
        public RangedUri getSegmentUrl(int segmentNum) {
            return segmentIndex.getSegmentUrl(segmentNum - segmentNumOffset);
        }

        /**
         * These are prefix checks, so a type string that begins with a WebM type and carries more
         * text still counts as WebM.
         */
        private static boolean isWebmMimeType(String containerMimeType) {
            return containerMimeType.startsWith(MimeTypes.VIDEO_WEBM)
                    || containerMimeType.startsWith(MimeTypes.AUDIO_WEBM)
                    || containerMimeType.startsWith(MimeTypes.APPLICATION_WEBM);
        }

        private static boolean isTextMimeType(String sampleMimeType) {
            // Any text MIME type counts as text, and so does TTML.
            return MimeTypes.isText(sampleMimeType) || MimeTypes.APPLICATION_TTML.equals(sampleMimeType);
        }
    }
}
