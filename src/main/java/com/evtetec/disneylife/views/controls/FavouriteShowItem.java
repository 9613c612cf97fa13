/*
 * Episode tile built from the tile_shows layout, with the app's fonts applied. init lets the base
 * class bind the item, then fills the title, a season, episode and minutes line, and a thumbnail
 * resized for the Show type. getImageLoader is the hook a subclass overrides to load through
 * another image loader.
 */
package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.views.controls.images.RoundedCornerNetworkImageView;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;

public class FavouriteShowItem extends BaseCollectibleItem {
    private static final int SECONDS_IN_MINUTE = 60;

    TextView title;
    TextView episode;

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    public FavouriteShowItem(Context context) {
        super(context, R.layout.tile_shows);
        horizonApp.getFontManager().applyFonts(this);
    }

    public void init(EpisodeItemModel item, IHandleModuleActions actionHandler, boolean useThumbnailAsBackground) {
        super.init(item, actionHandler, useThumbnailAsBackground);
        title = (TextView) findViewById(R.id.title);
        episode = (TextView) findViewById(R.id.episode);
        RoundedCornerNetworkImageView thumbnail = (RoundedCornerNetworkImageView) findViewById(R.id.thumbnail);

        title.setText(item.getName());
        // Length is divided by 60 to give minutes: season 2, episode 5 and a length of 1500 show
        // as "S2, E5 | 25min".
        episode.setText("S" + item.getSeasonNumber() + ", E" + item.getEpisodeNumber() + " | " + item.getLength() / SECONDS_IN_MINUTE + "min");
        // Always resized for the Show type, whatever the item's own content type.
        thumbnail.setImageUrl(ImageAPIHelper.resizeImageUrlForType(item.getThumbnail(), ModuleContentType.Show), getImageLoader());
    }

    protected ImageLoader getImageLoader() {
        return horizonApp.getImageLoader();
    }
}
