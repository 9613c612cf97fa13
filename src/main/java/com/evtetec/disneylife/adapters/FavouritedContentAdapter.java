/*
 * Lists the favourited entries of a single FavouritesItemModel, shown either as show episodes or
 * as album songs. setContent stores the model and the type, and for albums it also prepares one
 * AlbumItemModel that contains only the song entries; every AlbumItem row shares that album.
 * getView reuses or creates a row view whose class matches the current type and initialises it
 * with the entry at that position.
 */
package com.evtetec.disneylife.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.views.controls.AlbumItem;
import com.evtetec.disneylife.views.controls.BaseCollectibleItem;
import com.evtetec.disneylife.views.controls.FavouriteShowItem;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;
import com.evtetec.horizonhttp.datamodel.items.FavouritesItemModel;
import com.evtetec.horizonhttp.datamodel.items.SongItemModel;

import java.util.ArrayList;

public class FavouritedContentAdapter extends BaseAdapter {
    /**
     * Decides which row view class is created and how each entry is cast.
     */
    public enum ContentType {
        Album,
        Show
    }

    private FavouritesItemModel model;
    private IHandleModuleActions _handleModuleActions;
    private ContentType itemType;
    /**
     * Set only for the Album type; a later call with Show leaves the old value in place.
     */
    private AlbumItemModel album;

    public FavouritedContentAdapter(FavouritesItemModel m, ContentType type, IHandleModuleActions handleModuleActions) {
        _handleModuleActions = handleModuleActions;
        setContent(m, type);
    }

    public void setContent(FavouritesItemModel m, ContentType type) {
        model = m;
        itemType = type;

        if (type == ContentType.Album) {
            if (m.itemModel instanceof AlbumItemModel)
                album = (AlbumItemModel)m.itemModel;
            else {
                // When the item model is not an album, a new one is built from its thumbnail. The
                // album id comes from the first favourited entry, which must be a SongItemModel:
                // an empty list throws IndexOutOfBoundsException, and a non-song throws
                // ClassCastException.
                album = new AlbumItemModel();
                album.setThumbnail(m.itemModel.getThumbnail());
                album.setType(ModuleContentType.Album.getName());
                String albumId = ((SongItemModel)m.favouritedContent.get(0)).getAlbumId();
                album.setAlbumId(albumId);
            }

            ArrayList<SongItemModel> songs = new ArrayList<>();

            // Entries that are not songs are left out, so the album's song list can be shorter
            // than the favourited list that getCount reports.
            for (BaseItemModel item : m.favouritedContent) {
                if (SongItemModel.class.isInstance(item))
                    songs.add((SongItemModel)item);
            }
            album.setSongs(songs);
        }
    }

    @Override
    public int getCount() {
        return model.favouritedContent.size();
    }

    @Override
    public BaseItemModel getItem(int i) {
        return model.favouritedContent.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseItemModel item  = getItem(position);

        // Assumes the recycled view was created for the same itemType; a view made for the other
        // type would fail the cast.
        if (convertView != null) {
            switch (itemType) {
                case Show:
                    FavouriteShowItem showItem = (FavouriteShowItem)convertView;
                    showItem.init((EpisodeItemModel) item, _handleModuleActions, false);
                    break;
                case Album:
                    AlbumItem albumItem = (AlbumItem)convertView;
                    // The position is the index in the favourited list, passed together with the
                    // shared album.
                    albumItem.init(album, (SongItemModel) item, position, _handleModuleActions, false);
                    break;
                default:
                    BaseCollectibleItem favItem = (BaseCollectibleItem)convertView;
                    favItem.init(item, _handleModuleActions, false);
                    break;
            }

            return convertView;
        }
        else {
            // New views are built from the parent's context, and each one gets the same init call
            // as a recycled view.
            switch (itemType) {
                case Show:
                    FavouriteShowItem showItem = new FavouriteShowItem(parent.getContext());
                    showItem.init((EpisodeItemModel) item, _handleModuleActions, false);
                    return showItem;
                case Album:
                    AlbumItem albumItem = new AlbumItem(parent.getContext());
                    albumItem.init(album, (SongItemModel)item, position, _handleModuleActions, false);
                    return albumItem;
                default:
                    BaseCollectibleItem favItem = new BaseCollectibleItem(parent.getContext(), R.layout.favourite_item);
                    favItem.init(item, _handleModuleActions, false);
                    return favItem;
            }
        }
    }
}
