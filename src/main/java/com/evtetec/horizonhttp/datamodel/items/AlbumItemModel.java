/*
 * Represents an album as a list item that holds its songs, the recording IDs and the index of the
 * song that is currently chosen. The chosen song is stored as a position in songs, so the
 * chosen-track setters and getChosenSong depend on that list keeping its order. getTrackNumber
 * works out a display number from the song itself, then from its place in recordingIds, then from
 * the caller's index.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AlbumItemModel extends ListItemModel {
    private static final String TAG = AlbumItemModel.class.getSimpleName();
    @SerializedName(value = "songs")
    private ArrayList<SongItemModel> songs =  new ArrayList<SongItemModel>();

    public int trackCount;
    public long fileSizeTotalBytes;

    @SerializedName(value = "recording_ids")
    private ArrayList<String> recordingIds =  new ArrayList<String>();

    private String albumId;
    private int chosenTrack;

    public ArrayList<SongItemModel> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<SongItemModel> items) {
        this.songs = items;
    }

    public ArrayList<String> getRecordingIds() {
        return recordingIds;
    }

    public void setRecordingIds(ArrayList<String> ids) {
        this.recordingIds = ids;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String id) {
        this.albumId = id;
    }

    @Override
    public int getChosenTrack() {
        return chosenTrack;
    }

    @Override
    public void setChosenTrack(int trackNumber) {
        this.chosenTrack = trackNumber;
    }

    /**
     * Uses indexOf, which compares with equals and returns -1 when the song is not in the list. In
     * that case getChosenSong then returns null.
     */
    public void setChosenTrack(SongItemModel item) {
        this.chosenTrack = songs.indexOf(item);
    }

    /**
     * Returns null when songs is null or when the stored index is outside the list, for example -1
     * or an index left over from a shorter list.
     */
    public SongItemModel getChosenSong() {
        if (songs != null && chosenTrack >= 0 && chosenTrack < songs.size()) {
            return songs.get(chosenTrack);
        } else {
            return null;
        }
    }

    /**
     * Uses the first answer that applies. A nonzero track number on the song is returned as is.
     * Otherwise, the song's ID is looked up in recordingIds and its one-based position is
     * returned, so a match at position 2 gives 3. Otherwise, the caller's index is returned. A
     * null item skips the first two steps, and an item with a null ID throws.
     */
    public int getTrackNumber(SongItemModel item, int index) {
        if (item != null && item.getTrackNumber() != 0) {
            return item.getTrackNumber();
        }
        if (getRecordingIds() != null && item != null) {
            for(int i = 0; i < getRecordingIds().size(); i++) {
                if (item.getId().equals(getRecordingIds().get(i))) {
                    return i+1;
                }
            }
        }
        return index;
    }
}
