/*
 * Produces the chunks for one stream element of a Smooth Streaming manifest. The constructor
 * builds one FragmentedMp4Extractor wrapper per track in the selection, each given a Track built
 * from the manifest and the supplied encryption boxes. getNextChunk picks the chunk index, either
 * from the playback position or as the successor of the previous chunk. It then lets the track
 * selection choose a variant and emits a ContainerMediaChunk that loads the whole chunk through
 * the single shared data source. A load error is latched in loadError: from then on no chunks are
 * produced, and maybeThrowError rethrows it.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.playback;

import android.net.Uri;

import com.obmelia.android.exoplayer.Format;
import com.obmelia.android.exoplayer.extractor.mp4.FragmentedMp4Extractor;
import com.obmelia.android.exoplayer.extractor.mp4.Track;
import com.obmelia.android.exoplayer.extractor.mp4.TrackEncryptionBox;
import com.obmelia.android.exoplayer.source.BehindLiveWindowException;
import com.obmelia.android.exoplayer.source.chunk.Chunk;
import com.obmelia.android.exoplayer.source.chunk.ChunkExtractorWrapper;
import com.obmelia.android.exoplayer.source.chunk.ChunkHolder;
import com.obmelia.android.exoplayer.source.chunk.ChunkedTrackBlacklistUtil;
import com.obmelia.android.exoplayer.source.chunk.ContainerMediaChunk;
import com.obmelia.android.exoplayer.source.chunk.MediaChunk;
import com.obmelia.android.exoplayer.source.smoothstreaming.SsChunkSource;
import com.obmelia.android.exoplayer.source.smoothstreaming.manifest.SsManifest;
import com.obmelia.android.exoplayer.source.smoothstreaming.manifest.SsManifest.StreamElement;
import com.obmelia.android.exoplayer.trackselection.TrackSelection;
import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.android.exoplayer.upstream.LoaderErrorThrower;

import java.io.IOException;
import java.util.List;

/**
 * Chunk source for SmoothStreaming.
 */
public final class SmoothChunkSource implements SsChunkSource {

    private final LoaderErrorThrower errorThrower;
    private final int streamIndex;
    private final TrackSelection trackSelection;
    private final DataSource dataSource;
    /**
     * Indexed by position within the track selection, not by track index in the manifest.
     */
    private final ChunkExtractorWrapper[] extractorWrappers;

    /**
     * Never replaced, because updateManifest ignores new manifests.
     */
    private SsManifest manifest;
    /**
     * Difference between chunk sequence numbers and chunk indexes in the current element; it is
     * only ever set to 0, so the two are equal.
     */
    private int indexOffset;
    /**
     * Once set, getNextChunk returns without a chunk and maybeThrowError rethrows this.
     */
    private IOException loadError;

    /**
     * @param errorThrower Throws errors required to proceed with loading data.
     * @param manifest The initial manifest.
     * @param streamIndex The index of the stream in the manifest.
     * @param trackSelection The track selection.
     * @param dataSource A {@link DataSource} suitable for loading the media data.
     * @param trackEncryptionBoxes The {@link TrackEncryptionBox}es for decryption.
     */
    public SmoothChunkSource(LoaderErrorThrower errorThrower, SsManifest manifest, int streamIndex,
            TrackSelection trackSelection, DataSource dataSource,
            TrackEncryptionBox[] trackEncryptionBoxes) {
        indexOffset = 0;
        this.errorThrower = errorThrower;
        this.manifest = manifest;
        this.streamIndex = streamIndex;
        this.trackSelection = trackSelection;
        this.dataSource = dataSource;
        // Track metadata is taken from the manifest passed here.
        StreamElement streamElement = manifest.streamElements[streamIndex];
        extractorWrappers = new ChunkExtractorWrapper[trackSelection.length()];
        for (int i = 0; i < extractorWrappers.length; i++) {
            // Maps selection position i to the format's index within the manifest stream element.
            int manifestTrackIndex = trackSelection.getIndexInTrackGroup(i);
            Format format = streamElement.formats[manifestTrackIndex];
            // Video tracks (type 2) use a 4-byte NAL unit length field
            int nalUnitLengthFieldLength = streamElement.type == 2 ? 4 : 0;
            Track track = new Track(manifestTrackIndex, streamElement.type, streamElement.timescale,
                    -9223372036854775807L, manifest.durationUs, format, Track.TRANSFORMATION_NONE,
                    trackEncryptionBoxes, nalUnitLengthFieldLength, null, null);
            FragmentedMp4Extractor extractor = new FragmentedMp4Extractor(
                    1, track, null /* sideloadedTrack
                                                                                 * */);
            extractorWrappers[i] = new ChunkExtractorWrapper(extractor, format,
                    false/* isPrimaryTrack */, false/* isVariantAdaptive */);
        }
    }

    @Override
    public void updateManifest(SsManifest newManifest) {
        // nothing in here for now
    }

    // SsChunkSource implementation

    @Override
    public void maybeThrowError() throws IOException {
        // A latched load error takes precedence over errors from the manifest loader.
        if (loadError != null) {
            throw loadError;
        } else {
            errorThrower.maybeThrowError();
        }
    }

    @Override
    public int getPreferredQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue) {
        // With a single selectable track, or after a latched error, the queue is kept at its
        // current size; otherwise the track selection decides.
        if (loadError != null || trackSelection.length() < 2) {
            return queue.size();
        }

        return trackSelection.evaluateQueueSize(playbackPositionUs, queue);
    }

    @Override
    public void getNextChunk(MediaChunk previous, long playbackPositionUs, ChunkHolder out) {
        if (loadError != null) {
            return;
        }

        // Example: if the previous chunk ends at 12 s and playback is at 8 s, 4 s of buffer is
        // reported; with no previous chunk, 0 is reported.
        long bufferedDurationUs = previous != null ? (previous.endTimeUs - playbackPositionUs) : 0;
        trackSelection.updateSelectedTrack(bufferedDurationUs);

        StreamElement streamElement = manifest.streamElements[streamIndex];
        // An empty element ends the stream for on-demand content; for live content no chunk is set
        // and the caller may ask again.
        if (streamElement.chunkCount == 0) {
            // There aren't any chunks for us to load.
            out.endOfStream = !manifest.isLive;
            return;
        }

        int chunkIndex;
        if (previous == null) {
            chunkIndex = streamElement.getChunkIndex(playbackPositionUs);
        } else {
            // A negative index means the next chunk is no longer in the element, so
            // BehindLiveWindowException is latched instead of returning a chunk.
            chunkIndex = previous.getNextChunkIndex() - indexOffset;
            if (chunkIndex < 0) {
                loadError = new BehindLiveWindowException();
                return;
            }
        }

        // Past the last chunk the stream ends unless the manifest is live.
        if (chunkIndex >= streamElement.chunkCount) {
            out.endOfStream = !manifest.isLive;
            return;
        }

        // The chunk spans from its start time to start plus its own duration.
        long chunkStartTimeUs = streamElement.getStartTimeUs(chunkIndex);
        long chunkEndTimeUs = chunkStartTimeUs + streamElement.getChunkDurationUs(chunkIndex);
        int chunkSequenceNumber = chunkIndex + indexOffset;

        // Looks up the wrapper by selection position; the request URI uses the manifest track
        // index of that same selected track.
        ChunkExtractorWrapper extractorWrapper = extractorWrappers[trackSelection.getSelectedIndex()];
        Uri uri = streamElement.buildRequestUri(trackSelection.getIndexInTrackGroup(trackSelection.getSelectedIndex()), chunkIndex);
        Format trackFormat = trackSelection.getSelectedFormat();
        // The DataSpec starts at 0 with length -1, so the whole fragment is read; Mp4DataSource
        // reports the actual size on open.
        out.chunk = new ContainerMediaChunk(dataSource, new DataSpec(uri, 0, -1L, null), trackFormat, trackSelection.getSelectionReason(), trackSelection.getSelectionData(),
                chunkStartTimeUs, chunkEndTimeUs, chunkSequenceNumber, chunkStartTimeUs, extractorWrapper, trackFormat);
    }

    @Override
    public void onChunkLoadCompleted(Chunk chunk) {
        // Do nothing.
    }

    @Override
    public boolean onChunkLoadError(Chunk chunk, boolean cancelable, Exception e) {
        // Only a cancelable load may blacklist a track, found by the failed chunk's format; the
        // result says whether it was blacklisted.
        return cancelable && ChunkedTrackBlacklistUtil.maybeBlacklistTrack(trackSelection, trackSelection.indexOf(chunk.trackFormat), e);
    }
}
