package com.obmelia.drmagent.v2.internal.download.hls;

import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.hls.HlsPlaylist2;

/**
 * An internal implementation of the DownloadRequest class, which holds HLS
 * specific details (in particular, the playlist). This allows the
 * HlsDownloader to do preparations for the download.
 */
public final class HlsDownloadRequest extends DownloadRequest {

	/**
	 * Package-private: set by the constructor and read by HlsDownloader.
	 */
	HlsPlaylist2 playlist;

	/**
	 * Copies the base request's fields, sharing its track lists, then attaches the playlist.
	 */
	public HlsDownloadRequest(DownloadRequest request, HlsPlaylist2 playlist) {
		super(request);

		this.playlist = playlist;
	}

}
