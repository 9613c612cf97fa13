/*
 * Turns a SmoothStreaming manifest into the segment and part layout a download caches, and leaves
 * the fetching to a generic HttpDownloader. prepare groups a reference stream's chunks into
 * segments of chunksPerSegment chunks. Each segment gets an entry on the video track, on every
 * requested audio track and on every requested subtitle track, all sharing one cache name. Audio
 * chunks are matched to each segment by time through a cursor kept per track across segments,
 * subtitles take one chunk per segment, and leftover audio chunks join the last segment. addParts
 * turns each chunk into one HttpPart with its own cache key.
 */
package com.obmelia.drmagent.v2.internal.download.smoothstreaming;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.internal.download.BaseDownloader;
import com.obmelia.drmagent.v2.internal.download.DownloadAndPlayManager;
import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.download.HttpDownloader;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming.NativeCodecNames;
import com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming.SmoothStreamingManifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming.SmoothStreamingManifest.Chunk2;
import com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming.SmoothStreamingManifest.QualityLevel;
import com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming.SmoothStreamingManifest.StreamIndex;
import com.obmelia.drmagent.v2.internal.util.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**Prepares the segments and parts required for the download of a single video asset in SmoothStreaming format.
 */
public final class SmoothStreamingDownloadHelper extends BaseDownloader {

    public static String logTag = "SmoothStreamingDownloadHelper";

    @Override
    protected final String getCacheKey(final DownloadRequest request) {
        SmoothStreamingDownloadInfo downloadInfo = (SmoothStreamingDownloadInfo)request;
        return CacheManager.buildDefaultKey(downloadInfo.manifest.getSourceUrl().toString());
    }

    @Override
    public final CachedMediaInfo prepare(final DownloadRequest request) throws IOException {
        SmoothStreamingDownloadInfo downloadInfo = (SmoothStreamingDownloadInfo) request;
        SmoothStreamingManifest manifest = downloadInfo.manifest;
        int chunksPerSegment = downloadInfo.chunksPerSegment;

        // The media info is keyed by the manifest source URL, the same key that getCacheKey
        // returns.
        CachedMediaInfo cachedMediaInfo = CacheManager.createMediaInfo(CacheManager.buildDefaultKey(manifest.getSourceUrl().toString()), manifest.getSourceUrl());

        boolean audioOnlyDownload = downloadInfo.videoQuality == DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL;

        if (audioOnlyDownload) {
            DRMAgentLogger.d(logTag, "Detected audio-only video quality level, will prepare only audio for download");
        }

        final StreamIndex videoTrack;

        // For the audio-only level, the first audio stream stands in as the reference stream. It
        // drives segment count and timing, while the video segments built from it stay without
        // parts.
        if (audioOnlyDownload) {
            videoTrack = manifest.getFirstAudioStream();
        } else {
            videoTrack = manifest.getFirstVideoStream();
        }

        CachedMediaInfo.VideoTrack videoTrackInfo = new CachedMediaInfo.VideoTrack(downloadInfo.videoQuality, (float) (videoTrack.getTotalDurationTicks() / videoTrack.getTimeScale()));
        cachedMediaInfo.setVideoTrack(videoTrackInfo);

        Map<DRMContent.AudioTrack, CachedMediaInfo.AudioTrackInfo> audioTrackMap = new HashMap<DRMContent.AudioTrack, CachedMediaInfo.AudioTrackInfo>();
        cachedMediaInfo.setAudioTracks(audioTrackMap);

        // Each audio track keeps one chunk cursor for the whole pass, so chunks consumed for one
        // segment are not handed to the next.
        Map<DRMContent.AudioTrack, TrackIterator> listIteratorMap = new HashMap<DRMContent.AudioTrack, TrackIterator>();

        Map<DRMContent.SubtitleTrack, CachedMediaInfo.SubtitleTrack> subtitleTrackMap = new HashMap<DRMContent.SubtitleTrack, CachedMediaInfo.SubtitleTrack>();
        cachedMediaInfo.setSubtitleTracks(subtitleTrackMap);

        // Subtitle tracks get cursors of their own, advanced by one chunk per segment.
        Map<DRMContent.SubtitleTrack, TrackIterator> subtitleTrackIteratorMap = new HashMap<DRMContent.SubtitleTrack, TrackIterator>();

        final long startMillis = System.currentTimeMillis();
        final List<Chunk2> chunks = videoTrack.getChunks();

        // number holds the chunk number of the next group's first chunk and moves forward by each
        // group's size.
        int number = chunks.get(0).getNumber();

        final double totalDuration = videoTrack.getDurationSeconds();
        final double averageChunkDuration = totalDuration / chunks.size();
        final double maxChunkDuration = videoTrack.getMaxChunkSeconds();
        // targetDuration and its ceiling are only logged, e.g. 3 chunks of at most 2.002 s give
        // 6.006, rounded up to 7.
        final double targetDuration = chunksPerSegment * maxChunkDuration;
        if (DRMAgentLogger.isLoggableD()) {
            DRMAgentLogger.d(logTag, "Total duration: " + totalDuration);
            DRMAgentLogger.d(logTag, "Number of chunks: " + chunks.size());
            DRMAgentLogger.d(logTag, "Average Chunk Duration: " + averageChunkDuration);
            DRMAgentLogger.d(logTag, "Max Chunk Duration: " + videoTrack.getMaxChunkSeconds());
            DRMAgentLogger.d(logTag, "Target Duration: " + targetDuration);
        }
        final int actualTargetDuration = (int) Math.ceil(targetDuration);
        DRMAgentLogger.d(logTag, "Actual target duration: " + actualTargetDuration);
        final long startTimeOffset = System.currentTimeMillis();
        final Integer timeScale = videoTrack.getTimeScale();

        for (final ListIterator<Chunk2> iter = chunks.listIterator(); iter.hasNext();) {
            final Chunk2 chunk = iter.next();

            long duration = chunk.getDuration();
            // Takes up to chunksPerSegment chunks from the shared iterator; found records how many
            // were taken. The last group may be shorter, e.g. 10 chunks with 3 per segment form
            // groups of 3, 3, 3 and 1.
            int found = 1;
            final List<Chunk2> chunklist = new ArrayList<Chunk2>();
            chunklist.add(chunk);
            while (iter.hasNext() && found < chunksPerSegment) {
                   found++;
                   final Chunk2 c = iter.next();
                    // duration accumulates ticks over the whole group, and it is later used as the
                    // time span for the audio lookup.
                    duration += c.getDuration();
                   chunklist.add(c);
            }
            // The segment index is the group's first chunk number divided by the group size. With
            // 3 per segment and numbering from 0, groups start at 0, 3 and 6 and get indexes 0, 1
            // and 2. chunksPerSegment must be at least 1, because 0 makes this division throw.
            int sequenceNumber = (number) / chunksPerSegment;
            // Example: three chunks of 20,000,000 ticks at a time scale of 10,000,000 give 6.0 s.
            float durationSeconds = (float)duration / timeScale;
            // The segment cache key depends only on the source URL and the index, so every track's
            // segment at this index shares it; parts get keys of their own in addParts.
            String target = "GET: " + sequenceNumber;

            /** Cache name of the segment. **/
            final String cacheName = CacheManager.buildKey(manifest.getSourceUrl().toString(), target, null);

            /** VIDEO SEGMENTS **/
            CachedMediaInfo.Segment videoSegment = new CachedMediaInfo.Segment(videoTrackInfo);
            videoSegment.complete = false;
            videoSegment.index = sequenceNumber;
            videoSegment.duration = durationSeconds;
            videoSegment.name = cacheName;
            // Video parts use the quality level matching the requested bitrate. Audio-only
            // downloads leave the video segment without parts, so it carries only timing.
            if (!audioOnlyDownload) {
                final QualityLevel selectedVideoQualityLevel = manifest.getQualityLevel(downloadInfo.videoQuality.mBitRate);
                addParts(manifest, videoTrack, selectedVideoQualityLevel, chunklist, videoSegment);
            }
            videoTrackInfo.addSegment(videoSegment);

            /** AUDIO SEGMENTS **/
            for (DRMContent.AudioTrack currentAudioTrack : downloadInfo.audioTracks) {

                // The default and single audio tracks are looked up without a track name.
                final String actualTrackName = currentAudioTrack.equals(DRMContent.DEFAULT_AUDIO_TRACK) || currentAudioTrack.equals(DRMContent.SINGLE_AUDIO_TRACK) ? null : currentAudioTrack.mName;
                final StreamIndex audioStream = manifest.getAudioStreamByName(actualTrackName);

                // Track infos are created on first use and reused for later segments, so each
                // audio track gets one info holding all its segments in order.
                CachedMediaInfo.AudioTrackInfo audioTrackInfo = (CachedMediaInfo.AudioTrackInfo) audioTrackMap.get(currentAudioTrack);
                if (audioTrackInfo == null) {
                    audioTrackInfo = new CachedMediaInfo.AudioTrackInfo(currentAudioTrack);
                    audioTrackMap.put(currentAudioTrack, audioTrackInfo);
                }

                CachedMediaInfo.Segment audioSegment = new CachedMediaInfo.Segment(audioTrackInfo);
                audioSegment.complete = false;
                audioSegment.index = sequenceNumber;
                audioSegment.duration = durationSeconds;
                audioSegment.name = cacheName;

                TrackIterator trackIterator = listIteratorMap.get(currentAudioTrack);
                if (trackIterator == null) {
                    trackIterator = new TrackIterator();
                    listIteratorMap.put(currentAudioTrack, trackIterator);
                    trackIterator.track = currentAudioTrack;
                    // The cursor is created only once per track; creating it again would restart
                    // the stream and duplicate chunks.
                    trackIterator.iterator = audioStream.getChunks().listIterator();
                }

                // Audio chunks are picked using the group's start time and its duration in ticks.
                // The same cursor is handed in on every segment, so chunks it has moved past are
                // not seen by later segments.
                final List<Chunk2> chunks2 = NativeCodecNames.getChunksInRange(trackIterator.iterator, chunk.getTime(), duration);

                // Audio uses the quality level the manifest reports for this track name,
                // independent of the requested video quality.
                final QualityLevel selectedAudioQualityLevel = manifest.getAudioQualityLevel(actualTrackName);

                addParts(manifest, audioStream, selectedAudioQualityLevel, chunks2, audioSegment);

                audioTrackInfo.addSegment(audioSegment);
            }

            /** SUBTITLE SEGMENTS **/
            if (downloadInfo.subtitleTracks != null) {
                for (DRMContent.SubtitleTrack currentSubtitleTrack : downloadInfo.subtitleTracks) {
                    CachedMediaInfo.SubtitleTrack subtitleTrack = (CachedMediaInfo.SubtitleTrack) subtitleTrackMap.get(currentSubtitleTrack);
                    if (subtitleTrack == null) {
                        subtitleTrack = new CachedMediaInfo.SubtitleTrack(currentSubtitleTrack);
                        subtitleTrackMap.put(currentSubtitleTrack, subtitleTrack);
                    }

                    final StreamIndex subtitleStream = manifest.getTextStreamByName(currentSubtitleTrack.mName);

                    TrackIterator trackIterator = subtitleTrackIteratorMap.get(currentSubtitleTrack);
                    if (trackIterator == null) {
                        trackIterator = new TrackIterator();
                        subtitleTrackIteratorMap.put(currentSubtitleTrack, trackIterator);
                        trackIterator.iterator = subtitleStream.getChunks().listIterator();
                    }

                    // Subtitles do not follow time: each segment takes the next subtitle chunk.
                    // Once a track's cursor is exhausted, later segments get no subtitle segment
                    // for that track.
                    if (trackIterator.iterator.hasNext()) {
                        Chunk2 next = trackIterator.iterator.next();
                        final List<Chunk2> chunks2 = Collections.singletonList(next);
                        if (!chunks2.isEmpty()) {
                            CachedMediaInfo.Segment subtitleSegment = new CachedMediaInfo.Segment(subtitleTrack);
                            subtitleSegment.complete = false;
                            subtitleSegment.index = sequenceNumber;
                            subtitleSegment.duration = durationSeconds;
                            subtitleSegment.name = cacheName;
                            // Subtitle parts always use the stream's first quality level.
                            addParts(manifest, subtitleStream, subtitleStream.getQualityLevels().get(0), chunks2, subtitleSegment);
                            subtitleTrack.addSegment(subtitleSegment);
                        }
                    }

                }
            }

            // Advancing by found rather than chunksPerSegment keeps the numbering right after a
            // short final group.
            number += found;

        }


        // Some chunks may have been skipped, so make sure we include them all
        for (TrackIterator trackIterator : listIteratorMap.values()) {
            // Audio chunks still left on a cursor after the last range lookup are appended as
            // extra parts to that track's last segment, without changing its recorded duration.
            if (trackIterator.iterator.hasNext()) {
                // Audio

                DRMContent.AudioTrack track = trackIterator.track;
                // Only audio cursors carry a track, and this pass needs it to find the track info
                // and stream name.
                CachedMediaInfo.AudioTrackInfo audioTrackInfo = audioTrackMap.get(track);
                String actualTrackName = track.equals(DRMContent.DEFAULT_AUDIO_TRACK) || track.equals(DRMContent.SINGLE_AUDIO_TRACK) ? null : track.mName;

                final List<Chunk2> chunks2 = new ArrayList<Chunk2>();
                while (trackIterator.iterator.hasNext()) {
                    Chunk2 chunk2 = trackIterator.iterator.next();
                    chunks2.add(chunk2);
                }

                final QualityLevel selectedAudioQualityLevel = manifest.getAudioQualityLevel(actualTrackName);
                final StreamIndex audioStream = manifest.getAudioStreamByName(actualTrackName);

                // The last segment exists because every audio track gained a segment on the first
                // group. addParts appends to that segment's existing part list instead of
                // replacing it.
                addParts(manifest, audioStream, selectedAudioQualityLevel, chunks2, audioTrackInfo.getSegments().get(audioTrackInfo.getSegments().size() - 1));

            }
        }
        // Check we processed everything from the manifest
        for (TrackIterator trackIterator : listIteratorMap.values()) {
            Preconditions.checkArgument(!trackIterator.iterator.hasNext()); // There are some audio chunks we haven't processed
        }

        // Check we processed everything from the manifest
        for (TrackIterator trackIterator : subtitleTrackIteratorMap.values()) {
            // Subtitle cursors get no leftover pass, so a subtitle stream with more chunks than
            // there are segments passes false to checkArgument here.
            Preconditions.checkArgument(!trackIterator.iterator.hasNext()); // There are some subtitle chunks we haven't processed
        }

        final long endMillis = System.currentTimeMillis();

        DRMAgentLogger.d(logTag, "SmoothStreaming manifest processed in %d millisecond(s)", (endMillis - startMillis));

        return cachedMediaInfo;
    }

    /**
     * Appends one HTTP part per chunk to the segment.
     */
    private static void addParts(SmoothStreamingManifest manifest, final StreamIndex stream, final QualityLevel qualityLevel, final List<Chunk2> chunks, CachedMediaInfo.Segment segment) {
        // An existing part list is appended to, which lets the leftover pass add chunks to a
        // segment that already has parts; a segment without parts gets a fresh list.
        final List<CachedMediaInfo.Part> parts;
        if (segment.parts == null) {
            parts = new ArrayList<CachedMediaInfo.Part>();
        } else {
            parts = segment.parts;
        }


        for (final Chunk2 chunk : chunks) {
            // The target is built from the effective manifest URL, the stream's URL, the quality
            // level and the chunk's time and number. Its cache key combines the source URL with
            // the GET-prefixed target, so each chunk URL has its own key.
            String target = NativeCodecNames.buildChunkPath(manifest.getEffectiveUrl(), stream.getUrl(),qualityLevel, chunk.getTime(), chunk.getNumber()).toString();
            CachedMediaInfo.HttpPart p = new CachedMediaInfo.HttpPart();
            String targetUrl = "GET: " + target;
            final String partCacheName = CacheManager.buildKey(manifest.getSourceUrl().toString(), targetUrl, null);
            p.segment = segment;
            p.cacheName = partCacheName;
            p.target = target;
            parts.add(p);
        }
        segment.parts = parts;

    }

    @Override
    public final DownloadAndPlayManager.CacheTask createDownloader(final DownloadRequest request) {
        // Segments here contain only HttpParts, so a plain HTTP downloader fetches them and the
        // request is not consulted.
        return new HttpDownloader();
    }

    /**
     * Pairs a chunk cursor with its audio track; track is set only for audio cursors, and subtitle
     * cursors leave it null.
     */
    private final class TrackIterator {

        DRMContent.AudioTrack track;

        ListIterator<Chunk2> iterator;
    }
}
