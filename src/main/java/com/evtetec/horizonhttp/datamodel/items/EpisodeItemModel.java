/*
 * An episode item that extends the video item with its show id and name, season and episode
 * numbers, and credit start time. It builds the tile subtitle from those numbers and the running
 * length it inherits from VideoItemModel.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.google.gson.annotations.SerializedName;

public class EpisodeItemModel extends VideoItemModel {

	private static final int SECONDS_IN_MINUTE = 60;

	@SerializedName("show_id")
	private String showId;
	@SerializedName("show_name")
	private String showName;
	/**
	 * Stays 0 when the key is absent, since Gson leaves an int field at its default.
	 */
	@SerializedName("season_number")
	private int seasonNumber;
	@SerializedName("episode_number")
	private int episodeNumber;
	@SerializedName("credit_start_time")
	private int creditStartTime;

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public int getSeasonNumber() {
		return seasonNumber;
	}

	public void setSeasonNumber(int seasonNumber) {
		this.seasonNumber = seasonNumber;
	}

	public int getEpisodeNumber() {
		return episodeNumber;
	}

	public void setEpisodeNumber(int episodeNumber) {
		this.episodeNumber = episodeNumber;
	}

	public int getCreditStartTime() {
		return creditStartTime;
	}

	/**
	 * Subtitle of an episode tile, e.g. "S2, E5 | 22min" for season 2, episode 5 of 1320 s.
	 */
	public String getSeasonEpisodeRunningTime() {
		// A missing season or episode number prints as 0, for example "S0, E3 | 22min". The
		// minutes come from getLength divided by 60.
		return "S" + seasonNumber + ", E" + episodeNumber + " | " + getLength() / SECONDS_IN_MINUTE + "min";
	}
}
