/*
 * Movie item that adds credit timing, release date, crew, cast, genres, languages and a property
 * string to VideoItemModel's fields. The release date is stored as raw text and is only exposed
 * through getReleaseYear, which reduces it to a four-digit year.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MovieItemModel extends VideoItemModel {

	/**
	 * Primitive, so it reads 0 when the key is absent.
	 */
	@SerializedName("credit_start_time")
	private int creditStartTime;

	@SerializedName("release_date")
	private String releaseDate;
	@SerializedName("crew")
	private ArrayList<CrewItemModel> crew = new ArrayList<CrewItemModel>();
	@SerializedName("cast")
	private ArrayList<CastItemModel> cast = new ArrayList<CastItemModel>();
	@SerializedName("genres")
	private List<String> genres;
	@SerializedName("languages")
	private List<String> languages;

	@SerializedName("property")
	private String property;

	/**
	 * Tries "yyyy-MM-dd" first, then "MMM d, yyyy" in English, so "2019-06-14" and "Jun 14, 2019"
	 * both give "2019". If both parses throw, the result is null for a null date, "" for an empty
	 * date, and "" for any other text that neither pattern accepts.
	 */
	public String getReleaseYear() {
		SimpleDateFormat releaseDateFormatter = new SimpleDateFormat("yyyy");

		String releaseDateYear = "";
		try {
			releaseDateYear = releaseDateFormatter.format(new SimpleDateFormat("yyyy-MM-dd").parse(releaseDate));
		} catch (Exception e) {
			try {
				// This format is parsed with the English locale, so the month abbreviation has to
				// be English.
				releaseDateYear = releaseDateFormatter.format(new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH).parse(releaseDate));
			} catch (Exception e2) {
				e2.printStackTrace();
				if (releaseDate == null || releaseDate.isEmpty()) {
					releaseDateYear = releaseDate;
				}
			}
		}
		return releaseDateYear;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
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

	public List<String> getLanguages() {
		return languages;
	}

	public void setLanguages(List<String> languages) {
		this.languages = languages;
	}

	public int getCreditStartTime() {
		return creditStartTime;
	}

	public void setCreditStartTime(int creditStartTime) {
		this.creditStartTime = creditStartTime;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}
}
