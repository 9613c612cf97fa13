package com.obmelia.drmagent.v2.internal.download;

import com.obmelia.drmagent.v2.DRMContent;

import java.util.List;

/**
 * This allows the app to define what content/tracks to download
 * 
 * This class is basically used as a struct to pass around, we directly access
 * public member variables.
 */
public class DownloadRequest {

	public DRMContent.VideoQualityLevel videoQuality;

	// Audio tracks selected by the app to download
	public List<DRMContent.AudioTrack> audioTracks;

	// Subtitle tracks selected by the app to download
	public List<DRMContent.SubtitleTrack> subtitleTracks;

	public DownloadRequest() {
	}

	/**
	 * Shallow copy: both requests share the same audio and subtitle list instances, so a change to
	 * one list shows in both.
	 */
	public DownloadRequest(DownloadRequest other) {
		this.videoQuality = other.videoQuality;
		this.audioTracks = other.audioTracks;
		this.subtitleTracks = other.subtitleTracks;
	}

}
