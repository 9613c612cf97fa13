/*
 * An album track item. On top of the base item fields it maps the album id and name, the artist
 * list, a length and a track number. It joins the artists into one display string using Android's
 * TextUtils.
 */
package com.evtetec.horizonhttp.datamodel.items;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A track of an album ("recordingobject" items).
 */
public class SongItemModel extends BaseItemModel {

	@SerializedName("album_id")
	private String albumId;
	@SerializedName("album_name")
	private String albumName;
	@SerializedName("artists")
	private List<String> artists;
	/**
	 * An int that stays 0 when the key is absent.
	 */
	@SerializedName("length")
	private int length;
	@SerializedName("track_number")
	private int trackNumber;

	public String getAlbumId() {
		return albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public List<String> getArtists() {
		return artists;
	}

	/**
	 * The artists joined with ", ", or "" when there are none.
	 */
	public String getArtistNames() {
		// A null list gives "" instead of the text "null". An empty list also joins to "", and one
		// artist gives just that name.
		return artists == null ? "" : TextUtils.join(", ", artists);
	}

	public int getLength() {
		return length;
	}

	public int getTrackNumber() {
		return trackNumber;
	}

	public void setTrackNumber(int trackNumber) {
		this.trackNumber = trackNumber;
	}
}
