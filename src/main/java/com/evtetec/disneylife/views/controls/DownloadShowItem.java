/*
 * Tile for a downloaded episode that reuses the favourite show tile, but loads thumbnails through
 * the download image loader and sends play and favourite actions to an IDownloadActionHandler.
 * init lets the parent fill the title, episode line and thumbnail, then reloads the thumbnail at a
 * size chosen for the item's own content type.
 */
package com.evtetec.disneylife.views.controls;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.VolleySingleton;
import com.evtetec.disneylife.interfaces.IDownloadActionHandler;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.views.controls.images.RoundedCornerNetworkImageView;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;

public class DownloadShowItem extends FavouriteShowItem {

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    /**
     * Left null by the one-argument constructor, in which case toggleFavourite returns without
     * doing anything.
     */
    public IDownloadActionHandler _callback;
    private Context _context;

    public DownloadShowItem(Context context) {
        super(context);
        this._context = context;
    }

    public DownloadShowItem(Context context, IDownloadActionHandler callback) {
        super(context);
        this._context = context;
        this._callback = callback;
    }


    @Override
    public void init(EpisodeItemModel item, IHandleModuleActions actionHandler, boolean useThumbnailAsBackground) {
        super.init(item, actionHandler, useThumbnailAsBackground);
        RoundedCornerNetworkImageView thumbnail = (RoundedCornerNetworkImageView) findViewById(R.id.thumbnail);
        // Replaces the thumbnail the parent set, which was resized for the Show type, with one
        // resized for the item's own content type.
        String thumbnailUrl = ImageAPIHelper.resizeImageUrlForType(item.getThumbnail(), item.getModuleContentType());
        thumbnail.setImageUrl(thumbnailUrl, getImageLoader());
    }

    @Override
    protected ImageLoader getImageLoader() {
        // The parent's init also calls this override, so both thumbnail loads go through the
        // download loader.
        return VolleySingleton.getInstance().getDownloadImageLoader();

    }

    @Override
    protected void open() {
        _callback.playDownload(item);
    }

    @Override
    protected void toggleFavourite() {
        if (_callback == null)
            return;

        // Read before the callback runs, so the analytics call below sends its negation as the new
        // state.
        boolean isFavourite = horizonApp.getAuthManager().isFavorite(item.getId());

        _callback.onFavourite(item);

        horizonApp.getAnalyticsManager().trackFavouriteToggled(item, !isFavourite);

        favouriteToggle.toggle();
    }
}
