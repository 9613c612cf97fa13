/*
 * Turns an HLS playlist into a cache plan for offline download. prepare picks the variant for the
 * requested video quality and parses it along with the selected audio and subtitle renditions. It
 * records one cached segment, holding one HTTP part, per media segment. Segment keys combine the
 * content URL with the segment URL, plus the range start for byte-range segments. createDownloader
 * supplies the HttpDownloader that fetches those parts, and getCacheKey lets resolveInfo find a
 * plan stored under the playlist URL.
 */
package com.obmelia.drmagent.v2.internal.download.hls;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.internal.download.BaseDownloader;
import com.obmelia.drmagent.v2.internal.download.DownloadAndPlayManager;
import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.download.HttpDownloader;
import com.obmelia.drmagent.v2.internal.manifest.MediaSegment;
import com.obmelia.drmagent.v2.internal.hls.HlsPlaylist2;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class HlsDownloader extends BaseDownloader {

	// The playlist URL serves as the cache key
	@Override
	protected final String getCacheKey(DownloadRequest request) {
		// Only HlsDownloadRequest carries the playlist; a plain DownloadRequest fails here with
		// ClassCastException.
		final HlsDownloadRequest hlsDownloadRequest = (HlsDownloadRequest) request;

		return CacheManager.buildDefaultKey(hlsDownloadRequest.playlist.getUrl().toString());
	}

	@Override
	public final CachedMediaInfo prepare(DownloadRequest request) throws IOException {
		final HlsDownloadRequest hlsDownloadRequest = (HlsDownloadRequest) request;
		final HlsPlaylist2 playlist = hlsDownloadRequest.playlist;
		URL url = playlist.getUrl();
		// Matches getCacheKey, so resolveInfo can later find the media info created under this
		// key.
		String ck = CacheManager.buildDefaultKey(url.toString());
		final HlsPlaylist2 variant;

		// A playlist that is already a variant is used as is and videoQuality is ignored. A master
		// playlist is searched for the variant matching that quality.
		if (playlist.variant) {
			variant = playlist;
		} else {
			variant = playlist.findVariant(hlsDownloadRequest.videoQuality);
		}

		// A missing variant is reported as INVALID_PARAMETER before any media info is created.
		if (variant == null) {
			throw new DRMAgentException("Variant playlist to prepare for offline download is not found", DRMError.INVALID_PARAMETER);
		}

		// Create the media-info instance that will be populated data that is going to be retrieved/cached
		final CachedMediaInfo mediaInfo = CacheManager.createMediaInfo(ck, url);

		// VideoTrack --------------------------------------------------------------------------

		// Create VideoTrack instance
		final CachedMediaInfo.VideoTrack videoTrack = new CachedMediaInfo.VideoTrack(variant.getVideoQualityLevel(), variant.getTotalDuration());

		// Parsing happens inside addSegments, so playlist errors surface here as
		// DRMAgentException.
		addSegments(url, variant, videoTrack);

		mediaInfo.setVideoTrack(videoTrack);

		// List of AudioTrack instances
		mediaInfo.setAudioTracks(buildAudioDownloads(url, playlist, hlsDownloadRequest));

		// As the audio tracks above, list of SubtitleTrack instances is also needed
		mediaInfo.setSubtitleTracks(buildSubtitleDownloads(url, playlist, hlsDownloadRequest));

		// Only the plan is returned; no segment data has been fetched yet.
		return mediaInfo;
	}

	private static Map<DRMContent.SubtitleTrack, CachedMediaInfo.SubtitleTrack> buildSubtitleDownloads(URL contentUrl, HlsPlaylist2 root, HlsDownloadRequest request) {

		// No subtitles requested gives an empty map, as does an empty list.
		if (request.subtitleTracks == null) {
			return Collections.emptyMap();
		}

		final Map<DRMContent.SubtitleTrack, CachedMediaInfo.SubtitleTrack> subTracks = new HashMap<DRMContent.SubtitleTrack, CachedMediaInfo.SubtitleTrack>();

		// Renditions are only looked for in a master playlist, so a variant playlist yields no
		// subtitle tracks.
		if (!root.variant && root.hasRenditions()) {

			for (DRMContent.SubtitleTrack st : request.subtitleTracks) {

				HlsPlaylist2 subtitle = root.findSubtitleRendition(st);

				// Requested tracks without a matching rendition are skipped rather than failing
				// the preparation.
				if (subtitle == null) {
					continue;
				}

				CachedMediaInfo.SubtitleTrack sti = new CachedMediaInfo.SubtitleTrack(st);
				addSegments(contentUrl, subtitle, sti);

				subTracks.put(st, sti);
			}
		}
		return subTracks;
	}

	private static Map<DRMContent.AudioTrack, CachedMediaInfo.AudioTrackInfo> buildAudioDownloads(URL contentUrl, HlsPlaylist2 root, HlsDownloadRequest request) {

		final Map<DRMContent.AudioTrack, CachedMediaInfo.AudioTrackInfo> audioTracks = new HashMap<DRMContent.AudioTrack, CachedMediaInfo.AudioTrackInfo>();

		// Same rule as for subtitles, except the audio rendition is looked up by video quality as
		// well as by track.
		if (!root.variant && root.hasRenditions()) {

			for (DRMContent.AudioTrack at : request.audioTracks) {

				// Find out whether this audio track is tied to a rendition
				HlsPlaylist2 audio = root.findAudioRendition(request.videoQuality, at);

				// Tracks with no audio rendition are skipped without error.
				if (audio == null) {
					continue;
				}

				// Create the AudioTrackInfo instance
				CachedMediaInfo.AudioTrackInfo ati = new CachedMediaInfo.AudioTrackInfo(audio.getAudioTrack());

				addSegments(contentUrl, audio, ati);

				audioTracks.put(at, ati);
			}
		}

		// When no separate audio rendition was added, including every variant-playlist case, a
		// SINGLE_AUDIO_TRACK entry with no segments is added. The returned map is therefore never
		// empty.
		if (audioTracks.isEmpty()) {
			audioTracks.put(DRMContent.SINGLE_AUDIO_TRACK, new CachedMediaInfo.AudioTrackInfo(DRMContent.SINGLE_AUDIO_TRACK));
		}

		return audioTracks;
	}

	/**
	 * Parses the playlist, then appends one Segment per media segment to the track, each with a
	 * single HttpPart pointing at the segment URL.
	 */
	private static void addSegments(URL contentUrl, HlsPlaylist2 playlist, CachedMediaInfo.TrackInfo track) {
		try {
			playlist.parseWithoutListener();
		} catch (DRMAgentException e) {
			throw e;
		} catch (Exception e) {
			throw new DRMAgentException(e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
		}

		for (MediaSegment segment : playlist.getSegments()) {

			CachedMediaInfo.Segment cachedSegment = new CachedMediaInfo.Segment(track);

			String segmentUrl = segment.getBaseUrl().toString();
			String urlForCacheKey = segmentUrl;

			// Byte-range segments share a URI, so the range start
			// becomes part of the cache key
			if (segment.hasByteRange()) {
				// For example, a segment URL ending in seg.ts with a range starting at 1000 yields
				// seg.ts@1000 as key input, while the request still targets the plain URL.
				urlForCacheKey += ("@" + segment.getByteRangeStart());
			}

			// The same name becomes the part's cacheName, which HttpDownloader checks to skip
			// parts already cached.
			cachedSegment.name = buildCacheKey(contentUrl, urlForCacheKey);

			final CachedMediaInfo.HttpPart httpPart = new CachedMediaInfo.HttpPart();
			httpPart.segment = cachedSegment;
			httpPart.target = segmentUrl;
			httpPart.cacheName = cachedSegment.name;

			// Setting index and length marks the part as a range, so HttpDownloader asks for only
			// that slice. Parts without a byte range keep their defaults and fetch the whole URL.
			if (segment.hasByteRange()) {
				httpPart.index = (int) segment.getByteRangeStart();
				httpPart.length = (int) segment.getByteRangeLength();
			}

			cachedSegment.parts = Arrays.asList((CachedMediaInfo.Part) httpPart);

			cachedSegment.duration = segment.getTotalDuration();
			// The index is the playlist's segment number, not the position within this loop.
			cachedSegment.index = segment.getSegmentNumber();

			track.addSegment(cachedSegment);
		}
	}

	@Override
	public final DownloadAndPlayManager.CacheTask createDownloader(DownloadRequest request) {
		// Each call gets a new HttpDownloader, so bandwidth limits are set per instance.
		return new HttpDownloader();
	}
}
