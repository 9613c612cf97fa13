package com.evtetec.disneylife.managers;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.evtetec.disneylife.utils.Json;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.horizonhttp.ParserHelper;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.BookItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;
import com.evtetec.horizonhttp.datamodel.items.ListItemModel;
import com.evtetec.horizonhttp.datamodel.items.MovieItemModel;
import com.evtetec.horizonhttp.datamodel.items.ShowItemModel;
import com.evtetec.horizonhttp.datamodel.items.SongItemModel;
import com.evtetec.horizonhttp.datamodel.items.VideoItemModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Wraps an item model, built either directly or parsed from json, along with extra data.
 */
public class ContentData {
    public static final String TAG = "ContentData";

    public int retryCount = 0;
    public BaseItemModel baseItemModel;

    // DRM ID
    private String drmId;

    // the parsed json data, when built from json.
    private JsonObject jsonContentData;

    /**
     * Builds the content data around an existing item model.
     * @param baseItemModel - the item model starting point of this class.
     */
    public ContentData(BaseItemModel baseItemModel) {
        this.baseItemModel = baseItemModel;
        init();
    }

    /**
     * This is made when you have the json data
     * @param jsonResponse - the json data of the item
     */
    public ContentData(String jsonResponse) {
       // When parsing fails, the error is logged and baseItemModel stays null. The typed getters
       // then return null, while getId, getName, getThumbnail and toJson dereference it.
       setContentData(jsonResponse);
    }

    public String toJson() { return baseItemModel.toJson(); }

    /**
     * Set the content data from json responses
     * @param contentData
     */
    private void setContentData(String contentData) {
        try {
            // Malformed json, or json whose top level is not an object, throws here and is caught
            // below.
            jsonContentData = new JsonParser().parse(contentData).getAsJsonObject();
            baseItemModel = ParserHelper.parseBaseItemType(jsonContentData);
        } catch (Exception e) {
           Log.e(TAG, "Failed to setContentData", e);
        }
        init();
    }

    private void init() {
        if(baseItemModel == null) { return; }
    }

    /**
     * Indicates if the json consumption type of the content data is download
     * @return true if it is a download false otherwise
     */
    public boolean isDownload() {
        // Reads the raw json rather than the model. jsonContentData is only set by the json
        // constructor.
        return "download".equals(Json.getString(jsonContentData, "consumption_type"));
    }

    /**
     * Get the thumbnail for the item.
     * @return - the url of the thumbnail
     */

    public String getThumbnail() {
        return baseItemModel.getThumbnail();
    }

    // Getters for each type of item model if it exists
    public BookItemModel getBook() {
        if(baseItemModel instanceof BookItemModel) {
            return (BookItemModel)baseItemModel;
        }
        return null;
    }

    public ListItemModel getList() {
        if(baseItemModel instanceof ListItemModel) {
            return (ListItemModel)baseItemModel;
        }
        return null;
    }

    public MovieItemModel getMovie() {
        if(baseItemModel instanceof MovieItemModel) {
            return (MovieItemModel)baseItemModel;
        }
        return null;
    }

    public ShowItemModel getShow() {
        if(baseItemModel instanceof ShowItemModel) {
            return (ShowItemModel)baseItemModel;
        }
        return null;
    }

    public EpisodeItemModel getEpisode() {
        if(baseItemModel instanceof EpisodeItemModel) {
            return (EpisodeItemModel)baseItemModel;
        }
        return null;
    }

    public AlbumItemModel getAlbum() {
        if(baseItemModel instanceof AlbumItemModel) {
            return (AlbumItemModel) baseItemModel;
        }
        return null;
    }

    public VideoItemModel getVideo() {
        if(baseItemModel instanceof VideoItemModel) {
            return (VideoItemModel)baseItemModel;
        }
        return null;
    }


    /**
     * For an album, this returns the album's chosen song, which may itself be null.
     */
    public SongItemModel getSong() {
        if(baseItemModel instanceof SongItemModel) {
            return (SongItemModel) baseItemModel;
        }
        else if(baseItemModel instanceof AlbumItemModel) {
            return getAlbum().getChosenSong();
        }
        return null;

    }

    public String getDrmId() {
        return drmId;
    }

    public void setDrmId(String id) { this.drmId = id; }

    // Common item details
    public String getId() {
        return baseItemModel.getId();
    }

    public String getName() {
        return baseItemModel.getName();
    }

    public ModuleContentType getModuleContentType() { return baseItemModel.getModuleContentType(); }

    /**
     * Non-video items give 0.
     */
    public int getVideoType() {
        if(baseItemModel instanceof VideoItemModel) {
           return ((VideoItemModel)baseItemModel).getVideoType();
        }
        return 0;
    }

    /**
     * The song's album id serves both as the new album's id and as the key for the offline lookup.
     */
    public static AlbumItemModel wrapSongInAlbum(final SongItemModel song) {
        final AlbumItemModel album = new AlbumItemModel();
        final ArrayList<SongItemModel> songs = new ArrayList<>();
        songs.add(song);
        album.setSongs(songs);
        album.setId(song.getAlbumId());
        album.setName(song.getName());
        album.setThumbnail(song.getThumbnail());

        // Prefer the name and thumbnail of the stored offline album, if there is one.
        final String json = OfflineDataManager.getOfflineContent(song.getAlbumId());
        // The stored name always replaces the song name. The thumbnail is only replaced when the
        // stored one is not null.
        if(json != null) {
            final AlbumItemModel albumFull = new ContentData(json).getAlbum();
            if(albumFull != null) {
                album.setName(albumFull.getName());
                if(albumFull.getThumbnail() != null) {
                    album.setThumbnail(albumFull.getThumbnail());
                }
            }
        }

        return album;
    }

    /**
     * Gets the total downloaded file size. For an album or a show this is the sum of its downloaded
     * tracks or episodes, otherwise the file size of the item.
     *
     * @return the size in bytes, 0 on error
     */
    public long getTotalDownloadedSize() {

        // Null entries are skipped. For example, tracks of 1200 and 800 bytes give 2000. Any
        // exception is logged and gives 0, such as a missing album or show model, so 0 can mean
        // either nothing downloaded or an error.
        long total = 0;
        try {
            if (getModuleContentType() == ModuleContentType.Album) {
                final Iterable<DownloadedInfo> tracks = DownloadManager.getInstance().getTracksForAlbum(getAlbum().getAlbumId(), false);
                for(final DownloadedInfo info : tracks) {
                    if(info != null) {
                        total += info.FileSizeDownloadedBytes;
                    }
                }

                return total;
            }

            else if (getModuleContentType() == ModuleContentType.Show) {
                final Iterable<DownloadedInfo> tracks = DownloadManager.getInstance().getEpisodesForShow(getShow().getShowId(), false);

                for (final DownloadedInfo info : tracks) {
                    if(info != null) {
                        total += info.FileSizeDownloadedBytes;
                    }
                }

                return total;
            }

            // Item types other than album and show report the item's own file size.
            return baseItemModel.getFileSize();
        }
        catch(Exception e) {
            Log.e(TAG, "getTotalSize error", e);
            return 0;
        }
    }
}
