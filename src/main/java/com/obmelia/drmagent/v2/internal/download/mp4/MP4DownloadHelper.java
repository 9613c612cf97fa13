/*
 * Builds the cache layout for an MP4 download and supplies the task that fetches it. prepare walks
 * the chunks of the first video stream in the MP4 manifest's client SmoothStreaming manifest. For
 * each chunk it adds one segment to the video track, one to a single audio track, and one to each
 * requested subtitle track, and all of them share one cache name per chunk. Only video and
 * subtitle segments get a part to fetch; audio segments get an empty part list. createDownloader
 * returns an MP4DownloadSession that caches those parts through the native bridge. getCacheKey
 * keys the whole download by the MP4 manifest's URL.
 */
package com.obmelia.drmagent.v2.internal.download.mp4;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.internal.download.BaseDownloader;
import com.obmelia.drmagent.v2.internal.download.DownloadAndPlayManager;
import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming.NativeCodecNames;
import com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming.SmoothStreamingManifest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public final class MP4DownloadHelper extends BaseDownloader {

    private static final String TAG = "MP4DownloadHelper";

    @Override
    protected final String getCacheKey(final DownloadRequest request) {
        // The request must be an MP4DownloadInfo. The key is derived from the manifest URI turned
        // into a URL, and a MalformedURLException from that conversion is logged and rethrown as
        // DRMAgentException with UNEXPECTED_CONTENT_ERROR.
        try {
            MP4DownloadInfo downloadInfo = (MP4DownloadInfo) request;
            return CacheManager.buildDefaultKey(downloadInfo.manifest.getURI().toURL().toString());
        } catch (MalformedURLException exception) {
            DRMAgentLogger.e(TAG, "Error while creating url:" + exception.getMessage(), exception);
            throw new DRMAgentException("Error handling URL: " + exception.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, exception);
        }
    }

    @Override
    public final CachedMediaInfo prepare(final DownloadRequest request) throws IOException {
        // Everything in this try is caught below and rethrown as DRMAgentException with
        // UNEXPECTED_CONTENT_ERROR, so callers only ever see that type. This includes the cast and
        // index errors from an empty track, audio or chunk list.
        try {

            MP4DownloadInfo downloadInfo = (MP4DownloadInfo) request;

            MP4Manifest manifest = downloadInfo.manifest;
            final SmoothStreamingManifest ssm = manifest.getClientManifest();

            final DRMContent.VideoQualityLevel videoQuality;
            if (downloadInfo.videoQuality == DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL) {
                videoQuality = DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL;
            } else {
                videoQuality = downloadInfo.videoQuality;
            }

            // The media info is keyed by the client manifest's source URL, whereas getCacheKey
            // derives its key from the MP4 manifest URI.
            CachedMediaInfo cachedMediaInfo = CacheManager.createMediaInfo(CacheManager.buildDefaultKey(ssm.getSourceUrl().toString()), ssm.getSourceUrl());

            final SmoothStreamingManifest.StreamIndex videoTrack;
            videoTrack = ssm.getFirstVideoStream();

            // Track length in seconds is total ticks over the time scale, e.g. 1,200,000,000 ticks
            // at a time scale of 10,000,000 gives 120.
            CachedMediaInfo.VideoTrack videoTrackInfo = new CachedMediaInfo.VideoTrack(videoQuality, (float) (videoTrack.getTotalDurationTicks() / videoTrack.getTimeScale()));
            cachedMediaInfo.setVideoTrack(videoTrackInfo);

            // Only the first requested audio track is recorded; an empty audioTracks list throws
            // here and ends in the catch below.
            CachedMediaInfo.AudioTrackInfo audioTrackInfo = new CachedMediaInfo.AudioTrackInfo(downloadInfo.audioTracks.get(0));
            cachedMediaInfo.replaceAudioTrack(audioTrackInfo);
            // Subtitle track infos are created lazily inside the loop, one per requested
            // DRMContent.SubtitleTrack, and looked up through this map on later chunks.
            Map<DRMContent.SubtitleTrack, CachedMediaInfo.SubtitleTrack> subtitleTrackMap = new HashMap<DRMContent.SubtitleTrack, CachedMediaInfo.SubtitleTrack>();
            cachedMediaInfo.setSubtitleTracks(subtitleTrackMap);
            final long startMillis = System.currentTimeMillis();
            final List<SmoothStreamingManifest.Chunk2> chunks = videoTrack.getChunks();

            // Sequence numbering starts from the first chunk's own number and then advances by one
            // per chunk, ignoring the number field of later chunks.
            int number = chunks.get(0).getNumber();

            final double totalDuration = videoTrack.getDurationSeconds();
            final double averageChunkDuration = totalDuration / chunks.size();
            final double maxChunkDuration = videoTrack.getMaxChunkSeconds();
            // targetDuration and its ceiling feed only the debug log. Segments here are one chunk
            // each, so the target is one maximum chunk, e.g. 2.002 s rounds up to 3.
            final double targetDuration = 1.0 * maxChunkDuration;

            if (DRMAgentLogger.isLoggableD()) {
                DRMAgentLogger.d(TAG, "Total duration: " + totalDuration);
                DRMAgentLogger.d(TAG, "Number of chunks: " + chunks.size());
                DRMAgentLogger.d(TAG, "Average Chunk Duration: " + averageChunkDuration);
                DRMAgentLogger.d(TAG, "Max Chunk Duration: " + videoTrack.getMaxChunkSeconds());
                DRMAgentLogger.d(TAG, "Target Duration: " + targetDuration);
            }
            final int actualTargetDuration = (int) Math.ceil(targetDuration);
            DRMAgentLogger.d(TAG, "Actual target duration: " + actualTargetDuration);

            final long startTimeOffset = System.currentTimeMillis();

            final float free = 1;

            final Integer timeScale = videoTrack.getTimeScale();

            for (final ListIterator<SmoothStreamingManifest.Chunk2> iter = chunks.listIterator(); iter.hasNext(); ) {
                final SmoothStreamingManifest.Chunk2 chunk = iter.next();

                long duration = chunk.getDuration();
                // With free fixed at 1 this is number + 1, so chunk number 0 becomes sequence 1
                // and its file name ends in -1.ts.
                int sequenceNumber = (number) / (int) free + 1;
                // Seconds per chunk from its tick duration, e.g. 20,020,000 ticks at 10,000,000
                // per second gives 2.002.
                float durationSeconds = (float) duration / timeScale;

                // The file name always uses the manifest's first audio track and first video
                // quality level, whatever downloadInfo.videoQuality holds.
                DRMContent.AudioTrack audioTrack = downloadInfo.manifest.getAudioTracks().get(0);
                SmoothStreamingManifest.QualityLevel videoQualityLevel = (SmoothStreamingManifest.QualityLevel) downloadInfo.manifest.getVideoQualityLevels().get(0);

                // Example: file name movie, audio track audio_eng at 128000, video stream video at
                // 800000 and sequence 1 give movie-audio_eng%3D128000-video%3D800000-1.ts, where
                // %3D is a percent-encoded equals sign.
                String target = manifest.getFileName() + "-" + audioTrack.mName + "%3D" + audioTrack.getAudioQualityLevels().get(0).mBitRate + "-" + manifest.getClientManifest().getFirstVideoStream().getName() + "%3D" + videoQualityLevel.getBitrate()  + "-" + sequenceNumber + ".ts";

                // The file name is resolved relative to the manifest URI. The GET-prefixed URL is
                // combined with the manifest URL into the cache name that every track's segment
                // for this chunk shares.
                String targetUrl = "GET: " + manifest.getURI().resolve("./" + target).toURL().toString();
                String cacheName = CacheManager.buildKey(manifest.getURI().toURL().toString(), targetUrl, null);
                DRMAgentLogger.d(TAG, "Media segment created: target: %s sequenceNumber: %d duration: %f cacheName: %s", target, sequenceNumber, durationSeconds, cacheName);

                /** VIDEO SEGMENTS **/
                CachedMediaInfo.Segment videoSegment = new CachedMediaInfo.Segment(videoTrackInfo);
                // The video segment carries the one part to fetch, and that part's target is the
                // relative .ts file name, not the resolved URL.
                videoSegment.complete = false;
                videoSegment.index = sequenceNumber;
                videoSegment.duration = durationSeconds;
                videoSegment.name = cacheName;
                addSingleSegment(videoSegment, cacheName, target);
                videoTrackInfo.addSegment(videoSegment);

                /** AUDIO SEGMENT **/
                CachedMediaInfo.Segment audioSegment = new CachedMediaInfo.Segment(audioTrackInfo);
                audioSegment.complete = false;
                audioSegment.index = sequenceNumber;
                audioSegment.duration = durationSeconds;
                audioSegment.name = cacheName;
                // Audio segments get an empty part list, so nothing is fetched for audio on its
                // own; they only mirror the video segment's index, duration and cache name.
                audioSegment.parts = Collections.emptyList();
                audioTrackInfo.addSegment(audioSegment);

                /** SUBTITLE SEGMENTS **/

                for (DRMContent.SubtitleTrack currentSubtitleTrack : downloadInfo.subtitleTracks) {
                    CachedMediaInfo.SubtitleTrack subtitleTrack = subtitleTrackMap.get(currentSubtitleTrack);
                    if( subtitleTrack == null ) {
                        subtitleTrack = new CachedMediaInfo.SubtitleTrack(currentSubtitleTrack);
                        subtitleTrackMap.put(currentSubtitleTrack, subtitleTrack);
                    }

                    // Each requested subtitle track receives one segment per video chunk, with the
                    // same index, duration and cache name as the video segment.
                    CachedMediaInfo.Segment subtitleSegment = new CachedMediaInfo.Segment(subtitleTrack);
                    subtitleSegment.complete = false;
                    subtitleSegment.index = sequenceNumber;
                    subtitleSegment.duration = durationSeconds;
                    subtitleSegment.name = cacheName;

                    final SmoothStreamingManifest.StreamIndex subtitleStream = ssm.getTextStreamByName(currentSubtitleTrack.mName);
                    // The subtitle chunk is looked up by the current video chunk's start time in
                    // the subtitle stream named like the requested track.
                    final SmoothStreamingManifest.Chunk2 subtitleChunk = NativeCodecNames.findChunk(subtitleStream.getChunks(), chunk.getTime());

                    // target is reassigned here, so the subtitle part points at the subtitle chunk
                    // path while still sharing the video cache name.
                    target = NativeCodecNames.buildChunkPath(subtitleStream.getUrl(), subtitleStream.getQualityLevels().get(0), subtitleChunk.getTime(), subtitleChunk.getNumber());
                    addSingleSegment(subtitleSegment, cacheName, target);
                    subtitleTrack.addSegment(subtitleSegment);

                }
                // Advancing once per chunk keeps sequence numbers contiguous across the whole
                // track.
                ++number;
            }
            final long endMillis = System.currentTimeMillis();
            DRMAgentLogger.d(TAG, "Variant playlist generated in %d millisecond(s)", (endMillis - startMillis));
            return cachedMediaInfo;

        } catch (Exception e) {
            DRMAgentLogger.e(TAG, "Error while preparing cached media info: " + e.getMessage(), e);
            throw new DRMAgentException("Error while preparing cached media info: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
        }
    }

    /**
     * Replaces any existing parts with a new list of exactly one part that points back to the
     * segment. Callers add the segment to its track afterwards.
     */
    private static void addSingleSegment(CachedMediaInfo.Segment segment, String cacheName, String target) {
        List<CachedMediaInfo.Part> parts = new ArrayList<CachedMediaInfo.Part>();
        CachedMediaInfo.Part p = new CachedMediaInfo.Part();
        p.segment = segment;
        p.cacheName = cacheName;
        p.target = target;
        parts.add(p);
        segment.parts = parts;
    }

    @Override
    public final DownloadAndPlayManager.CacheTask createDownloader(final DownloadRequest request) {
        // The request must be an MP4DownloadInfo; the session fetches the parts that prepare
        // built.
        return new MP4DownloadSession((MP4DownloadInfo) request);
    }
}
