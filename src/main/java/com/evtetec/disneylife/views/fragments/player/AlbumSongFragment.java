/*
 * Renders one page of the music player's album view: the album cover plus the title and artists of
 * the song at a given position. newInstance stores the album in a shared static field and also as
 * JSON in the arguments, alongside the song position. onCreateView reads the static album, parses
 * the JSON only when that field is null, and then picks the song by position. The cover URL and
 * the image loader both depend on whether the device is online. A configuration change rebuilds
 * the page's views in place so that sizes are recalculated.
 */
package com.evtetec.disneylife.views.fragments.player;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.VolleySingleton;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.views.activities.HorizonMusicPlayerActivityBase;
import com.evtetec.disneylife.views.controls.images.RoundedNetworkImageView;
import com.evtetec.horizonhttp.ParserHelper;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.SongItemModel;

import java.util.List;

public class AlbumSongFragment extends Fragment {


    /**
     * Shared by every instance; set by newInstance, and filled from the arguments' JSON only when
     * it is still null.
     */
    private static AlbumItemModel album;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    /**
     * The album is kept in a static field, so every instance reads the album from the latest call.
     * A copy goes into the arguments with the position, for pages the system restores before any
     * call.
     */
    public static AlbumSongFragment newInstance(HorizonMusicPlayerActivityBase context, int pos, AlbumItemModel item) {
        Bundle args = new Bundle();
        album = item;
        args.putInt("pos", pos);
        args.putString("album", item.toJson());
        return (AlbumSongFragment) AlbumSongFragment.instantiate(context, AlbumSongFragment.class.getName(), args);
    }

    /**
     * Branches on ConnectionManager.isOnline just as onCreateView does when it picks the URL, so
     * the URL and the loader always match the same source.
     */
    private ImageLoader getImageLoader() {
        //Decide if images should be downloaded by Volley or from app storage
        ImageLoader imageLoader;

        //If is offline
        if (!ConnectionManager.isOnline()) {
            imageLoader = VolleySingleton.getInstance().getDownloadImageLoader();
        } else {
            //If online
            imageLoader = horizonApp.getImageLoader();
        }
        return imageLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Indexes the album's song list, so the position must lie inside it or get throws
        // IndexOutOfBoundsException.
        int pos = getArguments().getInt("pos");
        if (album == null) {
            album = ParserHelper.getGson().fromJson(getArguments().getString("album"), AlbumItemModel.class);
        }
        SongItemModel song = album.getSongs().get(pos);
        List<String> artists = song.getArtists();

        View rootView = inflater.inflate(R.layout.album_item_fragment, container, false);

        final RoundedNetworkImageView songImageCover = (RoundedNetworkImageView) rootView.findViewById(R.id.songImageCover);

        final int height = getResources().getDisplayMetrics().heightPixels;
        // The cast to float before dividing keeps the fraction; e.g. a resource value of 50 gives
        // 0.5 rather than integer 0.
        final float percent = (float) getResources().getInteger(R.integer.player_album_height_percent) / 100;
        // Example: a screen height of 1920 at 0.5 gives 960, and an offset of 100 leaves
        // albumHeight 860.
        final int albumHeight = (int) (height * percent) - getResources().getDimensionPixelOffset(R.dimen.player_album_height_offset);

        String url;
        if (!ConnectionManager.isOnline()) {
            // Offline, the URL uses the standard Album-type size rather than the screen-derived
            // height.
            url = ImageAPIHelper.resizeImageUrlForType(album.getThumbnail(), ModuleContentType.Album);
        } else {
            url = ImageAPIHelper.resizeImageUrl(album.getThumbnail(), albumHeight);
        }

        // The cover's width takes the computed height value, so the view width matches the size
        // requested online.
        songImageCover.getLayoutParams().width = albumHeight;
        songImageCover.setImageUrl(url, getImageLoader());

        TextView songTitle = (TextView) rootView.findViewById(R.id.albumSongTitle);
        songTitle.setText(song.getName());

        TextView albumSongArtists = (TextView) rootView.findViewById(R.id.albumSongArtists);
        // Artists are comma-joined, e.g. ["A", "B"] shows as "A, B".
        albumSongArtists.setText(TextUtils.join(", ", artists));

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final ViewGroup parent = (ViewGroup) getView();
        if (parent == null) {
            return;
        }
        // Old children are cleared and onCreateView runs again against the new configuration's
        // resources, so albumHeight is recomputed; the null bundle is harmless because only the
        // arguments are read.
        parent.removeAllViewsInLayout();
        View view = onCreateView(getActivity().getLayoutInflater(), parent, null);
        parent.addView(view);
    }

}
