/*
 * Base for playable items, adding length, video type and a downloadable flag to BaseItemModel.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.google.gson.annotations.SerializedName;

public class VideoItemModel extends BaseItemModel {

	@SerializedName("length")
	private int length;

	@SerializedName("video_type")
	private int videoType;

	/**
	 * All three fields are primitives, so a missing key leaves false here and 0 in length and
	 * videoType.
	 */
	@SerializedName("is_downloadable")
	private boolean isDownloadable;

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public boolean getIsDownloadable() {
		return isDownloadable;
	}

	public void setIsDownloadable(boolean isDownloadable) {
		this.isDownloadable = isDownloadable;
	}
}
