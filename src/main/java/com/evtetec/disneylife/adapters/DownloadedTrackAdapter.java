/*
 * Lists downloaded tracks as album track rows, each built from a DownloadedInfo whose additional
 * info is parsed into ContentData on every bind. getView fills in the number and name, plus a
 * description made of the artists and a minutes:seconds duration chosen by content type. It also
 * sets the download button and wires the favourite button and the row to the Callback for toggling
 * favourites and playing. The favourite button state comes from a local list of product external
 * ids, which the click handler updates after each toggle using the auth manager's answer on
 * whether the item was a favourite.
 */
package com.evtetec.disneylife.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.controls.DownloadButton;
import com.evtetec.disneylife.views.controls.FavouriteButton;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;
import com.evtetec.horizonhttp.datamodel.items.SongItemModel;

import java.util.ArrayList;
import java.util.List;

public class DownloadedTrackAdapter extends ArrayAdapter<DownloadedInfo> {
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    private List<DownloadedInfo> _songList;
    private Callback _callback;
    /**
     * Product external ids shown as favourites; a null argument is replaced by an empty list, so
     * contains, add and remove never see null.
     */
    private List<String> _favorites;
    private AlbumItemModel _albumItemModel;

    public interface Callback {
        void onToggleFavorite(DownloadedInfo downloadedInfo);

        void onPlay(DownloadedInfo model, int position);
    }

    public DownloadedTrackAdapter(Context context, int resource, AlbumItemModel albumItemModelinPar, List<DownloadedInfo> songList, List<String> favorites, Callback callback) {
        super(context, resource, songList);

        _songList = songList;
        _callback = callback;
        _favorites = favorites;
        _albumItemModel = albumItemModelinPar;

        if (_favorites == null) {
            _favorites = new ArrayList<>();
        }
    }

    /**
     * Replaces the contents in place rather than the reference, because the same list object was
     * handed to ArrayAdapter in the constructor and drives its count; that list must therefore be
     * mutable.
     */
    public void updateSongList(List<DownloadedInfo> songList) {
        _songList.clear();
        _songList.addAll(songList);
    }

    @Override
    public DownloadedInfo getItem(int position) {
        return _songList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View rowView;
        ViewHolder viewHolder;
        final DownloadedInfo downloadedInfo = getItem(position);
        final ContentData contentData = new ContentData(downloadedInfo.AdditionalInfo);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.album_track, parent, false);
            viewHolder = null;
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) convertView.getTag(R.layout.album_track);
        }

        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.trackNumber = (TextView) rowView.findViewById(R.id.track_number);
            viewHolder.trackName = (TextView) rowView.findViewById(R.id.track_name);
            viewHolder.trackDescription = (TextView) rowView.findViewById(R.id.track_description);
            viewHolder.trackIsFavorite = (FavouriteButton) rowView.findViewById(R.id.isFavorite);
            viewHolder.trackIsDownloaded = (DownloadButton) rowView.findViewById(R.id.isDownloaded);
            rowView.setTag(R.layout.downloaded_item, viewHolder);
        }

        String description = "";
        // PlaybackDuration is the fallback; the switch below replaces it with the item model's
        // length for each content type it handles, and the default case keeps it.
        int duration = downloadedInfo.PlaybackDuration;
        switch (contentData.getModuleContentType()) {
            case Video:
            case Movie:
                duration = contentData.getMovie().getLength();
                break;
            case Show:
                BaseItemModel chosenEpisode = contentData.getShow().getChosenEpisode();
                // Only an EpisodeItemModel supplies a length here; any other chosen episode keeps
                // the fallback duration.
                if (chosenEpisode instanceof EpisodeItemModel) {
                    duration = ((EpisodeItemModel) chosenEpisode).getLength();
                }
                break;
            case Episode:
                duration = contentData.getEpisode().getLength();
                break;
            case Album:
                SongItemModel song = contentData.getAlbum().getChosenSong();
                if (song.getArtists() != null) {
                    description += StringUtils.join(", ", song.getArtists());
                }
                duration = song.getLength();
                // One is added before formatting to two digits, so a stored 0 shows as 01 and 11
                // as 12.
                viewHolder.trackNumber.setText(String.format("%02d", song.getTrackNumber() + 1));
                viewHolder.trackName.setText(song.getName());
                break;
            case Song:
                SongItemModel songItem = contentData.getSong();
                if (songItem.getArtists() != null) {
                    description += StringUtils.join(", ", songItem.getArtists());
                }
                duration = songItem.getLength();
                viewHolder.trackNumber.setText(String.format("%02d", _albumItemModel.getTrackNumber(songItem, position + 1)));
                viewHolder.trackName.setText(songItem.getName());
                break;
            default:
                break;
        }

        // Treated as seconds, so 245 gives 4:05, appended after the artists as in A, B | 4:05.
        // With no artists the text starts with the separator, and a zero or negative duration adds
        // nothing.
        if (duration > 0) {
            description += " | " + String.format("%d:%02d", duration / 60, duration % 60);
        }
        viewHolder.trackDescription.setText(description);
        viewHolder.trackIsDownloaded.init(contentData.baseItemModel, null);
        updateIsFavorite(viewHolder, downloadedInfo.ProductExternalId, false);
        // Visibility is recomputed on every bind, so recycled rows follow the current connection
        // state.
        viewHolder.trackIsFavorite.setVisibility(!ConnectionManager.isOnline() ? View.GONE : View.VISIBLE);
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.trackIsFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before the callback runs, so the add or remove below reflects the state
                // before this toggle.
                boolean wasFavorite = horizonApp.getAuthManager().isFavorite(contentData.getId());

                if (_callback != null) {
                    _callback.onToggleFavorite(downloadedInfo);
                }

                // Called with toggle true before _favorites changes, so the button shows the
                // opposite of current membership: an id not yet in the list turns the button on.
                updateIsFavorite(finalViewHolder, downloadedInfo.ProductExternalId, true);

                if (wasFavorite) {
                    _favorites.remove(downloadedInfo.ProductExternalId);
                } else {
                    _favorites.add(downloadedInfo.ProductExternalId);
                }
                horizonApp.getAnalyticsManager().trackFavouriteToggled(contentData.baseItemModel, !wasFavorite);
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_callback != null) {
                    // position is the one captured when this row was last bound.
                    _callback.onPlay(downloadedInfo, position);
                }
            }
        });
        return rowView;
    }

    private void updateIsFavorite(ViewHolder viewHolder, String productExternalId, boolean toggle) {
        boolean isFavorites = _favorites.contains(productExternalId);

        // Equivalent to toggle != isFavorites. With toggle false the button mirrors membership;
        // with toggle true it shows the inverse, so a member that is being toggled shows off.
        boolean shouldToggleOn = !(toggle == isFavorites);
        viewHolder.trackIsFavorite.updateToggle(shouldToggleOn);
    }

    /**
     * Child views of one album track row, found by id and stored on the row as a tag.
     */
    static class ViewHolder {
        public TextView trackNumber;
        public TextView trackName;
        public TextView trackDescription;
        public FavouriteButton trackIsFavorite;
        public DownloadButton trackIsDownloaded;
    }
}
