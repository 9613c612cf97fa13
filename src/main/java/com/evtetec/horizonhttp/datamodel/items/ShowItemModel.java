/*
 * Show list item that extends ListItemModel with season and episode counts, seasons, crew, cast,
 * genres and a show id. A chosen episode index is kept locally and resolved against the inherited
 * items list by getChosenEpisode, so the index only gives an episode once items has been filled.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ShowItemModel extends ListItemModel {
	private static final String TAG = ShowItemModel.class.getSimpleName();

	@SerializedName("num_seasons")
	private Integer numSeasons;
	@SerializedName("num_episodes")
	private Integer numEpisodes;
	@SerializedName("seasons")
	private ArrayList<com.evtetec.horizonhttp.datamodel.items.ShowSeasonModel> seasons;
	@SerializedName("crew")
	private ArrayList<CrewItemModel> crew = new ArrayList<CrewItemModel>();
	@SerializedName("cast")
	private ArrayList<CastItemModel> cast = new ArrayList<CastItemModel>();
	@SerializedName("genres")
	private List<String> genres;
	@SerializedName("show_id")
	private String showId;
	private int chosenEpisodeNumber;

	public long fileSizeTotalBytes;
	public int episodeCount;

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	public Integer getNumSeasons() {
		return numSeasons;
	}

	public void setNumSeasons(Integer numSeasons) {
		this.numSeasons = numSeasons;
	}

	public Integer getNumEpisodes() {
		return numEpisodes;
	}

	public void setNumEpisodes(Integer numEpisodes) {
		this.numEpisodes = numEpisodes;
	}

	public ArrayList<ShowSeasonModel> getSeasons() {
		return seasons;
	}

	public void setSeasons(ArrayList<ShowSeasonModel> seasons) {
		this.seasons = seasons;
	}

	public ArrayList<CrewItemModel> getCrew() {
		return crew;
	}

	public void setCrew(ArrayList<CrewItemModel> crew) {
		this.crew = crew;
	}

	public ArrayList<CastItemModel> getCast() {
		return cast;
	}

	public void setCast(ArrayList<CastItemModel> cast) {
		this.cast = cast;
	}

	public List<String> getGenres() {
		return genres;
	}

	public void setGenres(List<String> genres) {
		this.genres = genres;
	}

	public int getChosenEpisodeNumber() {
		return chosenEpisodeNumber;
	}

	public void setChosenEpisodeNumber(int chosenEpisodeNumber) {
		this.chosenEpisodeNumber = chosenEpisodeNumber;
	}

	/**
	 * Returns null when items is null or the index is past the end; with three items, index 2
	 * gives the third item and index 3 gives null.
	 */
	public BaseItemModel getChosenEpisode() {
		if (items == null || chosenEpisodeNumber >= items.size()) {
			return null;
		}
		return items.get(getChosenEpisodeNumber());
	}
}
