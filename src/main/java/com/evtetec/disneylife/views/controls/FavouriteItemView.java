/*
 * Tile for a favourited item in a module list. bindObject fills the thumbnail, sizes the tile,
 * shows a title and running-time line for episodes only, and wires the favourite toggle to the
 * action handler. setOffScreen and setOnScreen clear the thumbnail while the tile is out of view
 * and later restore it from the URL kept in _thumbImgUrl. Sizes come from the base class's
 * _itemWidth and _itemHeight when set, otherwise from per-type defaults, and the item's thumbnail
 * ratio decides the heights.
 */
package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.HorizonApp;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.views.controls.images.RoundedCornerNetworkImageView;
import com.evtetec.disneylife.views.controls.rendering.BaseRenderingItemView;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;

public class FavouriteItemView extends BaseRenderingItemView {

    @SuppressWarnings("unused")
    private static final String TAG = "FavouriteItemView";

    private LinearLayout _bounds;
    private RelativeLayout _textContainer;
    private RoundedCornerNetworkImageView _thumbImage;
    private FavouriteButton _favouriteToggle;
    private TextView _title;
    private TextView _subTitle;

    private String _thumbImgUrl;
    /**
     * Starts true; guards both setOffScreen and setOnScreen, so repeated calls in the same
     * direction do nothing.
     */
    private boolean _onScreen = true;
    public FavouriteItemView(Context context) {
        super(context);
    }

    public FavouriteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavouriteItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FavouriteItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        _thumbImage = (RoundedCornerNetworkImageView)this.findViewById(R.id.favourite_image);
        _favouriteToggle = (FavouriteButton) this.findViewById(R.id.isFavorite);
        _textContainer = (RelativeLayout) this.findViewById(R.id.favourite_text_container);
        _title = (TextView) this.findViewById(R.id.favourite_title);
        _subTitle = (TextView) this.findViewById(R.id.favourite_subtitle);
        _bounds = (LinearLayout) this.findViewById(R.id.favourite_bounds);
    }

    @Override
    public void bindObject(Object object, final IHandleModuleActions actionHandler) {

        // Anything that is not a BaseItemModel is ignored, and the view keeps its previous
        // contents.
        if (!(object instanceof BaseItemModel))
            return;

        final BaseItemModel bItem = (BaseItemModel)object;
        // Keeps the unresized URL; setOnScreen later reloads this value through _imageLoader.
        _thumbImgUrl = bItem.getThumbnail();
        _thumbImage.setImageUrl(ImageAPIHelper.resizeImageUrlForType(bItem.getThumbnail(), bItem.getModuleContentType()), HorizonApp.getInstance().getImageLoader());

        setSize(bItem);

        // Episodes show the title and the season, episode and running-time line; other items hide
        // the text container with GONE so it takes no space.
        if (bItem instanceof EpisodeItemModel) {

        	_textContainer.setVisibility(RelativeLayout.VISIBLE);
        	
            EpisodeItemModel eItem = (EpisodeItemModel)bItem;
            _title.setText(bItem.getName());
            _subTitle.setText(eItem.getSeasonEpisodeRunningTime());
        } else {

            _textContainer.setVisibility(RelativeLayout.GONE);
        }

        // The toggle is optional in the layout; without it the tile has no favourite control.
        if (_favouriteToggle != null) {

            // The initial state comes from the auth manager; the listener is replaced on every
            // bind so it acts on the current item.
            _favouriteToggle.updateToggle(HorizonApp.getInstance().getAuthManager().isFavorite(bItem.getId()));
            _favouriteToggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFavourite(bItem, actionHandler);
                }
            });
        }
    }

    protected void toggleFavourite(BaseItemModel item, final IHandleModuleActions actionHandler) {
        // With no handler the click does nothing, not even the local toggle.
        if (actionHandler == null)
            return;

        actionHandler.onFavourite(item);

        // Read after the handler runs, so analytics gets the state the auth manager reports once
        // onFavourite returns.
        boolean isFavourite = HorizonApp.getInstance().getAuthManager().isFavorite(item.getId());

        HorizonAppBase.getInstance().getAnalyticsManager().trackFavouriteToggled(item, isFavourite);

        // Flips the button locally instead of re-reading the stored state.
        _favouriteToggle.toggle();
    }

    /*
    clears the image while the view is off screen; _thumbImgUrl keeps the url
    so that setOnScreen can restore it
     */
    public void setOffScreen() {

        if (!_onScreen)
            return;

        _onScreen = false;
        // A default id of 0 leaves no placeholder while the image is cleared.
        _thumbImage.setDefaultImageResId(0);
        _thumbImage.setImageUrl("", _imageLoader);
    }

    public void setOnScreen() {
        if (_onScreen)
            return;

        _onScreen = true;
        // The placeholder is restored first so it shows while the saved URL reloads.
        _thumbImage.setDefaultImageResId(R.drawable.image_default);
        setThumbUrl(_thumbImgUrl);
    }

    private void setThumbUrl(String imgUrl) {
        // Loads only while on screen but always records the URL, so a later setOnScreen picks it
        // up.
        if (_onScreen)
            _thumbImage.setImageUrl(imgUrl, _imageLoader);

        _thumbImgUrl = imgUrl;
    }

    private void setSize(BaseItemModel item) {
        ModuleContentType moduleType = item.getModuleContentType();

        // Episodes are sized as shows, whatever content type they report.
        if (item instanceof EpisodeItemModel) {
            moduleType = ModuleContentType.Show;
        }

        int width = _itemWidth;

        ViewGroup.LayoutParams paramsThumb = _thumbImage.getLayoutParams();

        // An item width of 0 means unset, so the per-type width is used.
        if (_itemWidth == 0) {
            width = RenderingHelper.getWidthForType(getContext(), moduleType);
        }

        // Height is width / ratio. Example: width 320 and ratio 1.6 give 200. A ratio of 0 or
        // below falls back to the type height.
        int height = item.getThumbnailRatio() > 0
                ? (int)((1.0/item.getThumbnailRatio())*width)
                : RenderingHelper.getHeightForType(getContext(), moduleType);

        paramsThumb.width = width;
        paramsThumb.height = height;

        ViewGroup.LayoutParams paramsBounds = _bounds.getLayoutParams();

        if (_itemWidth>0)
            paramsBounds.width = _itemWidth;
        else
            paramsBounds.width = RenderingHelper.getWidthForType(getContext(), moduleType);

        // The bounds add the footer below the thumbnail: width 320 and ratio 1.6 give 200 plus the
        // footer height.
        if (item.getThumbnailRatio() > 0)
            paramsBounds.height = (int)(paramsBounds.width / item.getThumbnailRatio()) + getFooterHeight(item);
        else
            paramsBounds.height = RenderingHelper.getHeightForType(getContext(), moduleType) + getFooterHeight(item);


        // Without a set item height the minimum is the movie tile height, whatever the item's
        // type.
        if (_itemHeight > 0)
            setMinimumHeight(_itemHeight);
        else
            setMinimumHeight(RenderingHelper.getHeightForType(getContext(), ModuleContentType.Movie));

        // Layout params are reassigned so the new sizes take effect.
        _thumbImage.setLayoutParams(paramsThumb);
        _bounds.setLayoutParams(paramsBounds);
    }

    private int getFooterHeight(BaseItemModel item) {

        // Episodes use their own footer dimension, since only they show the text container.
        if (item instanceof EpisodeItemModel)
            return (int)getResources().getDimension(R.dimen.tile_footer_height_episode);
        else
            return (int)getResources().getDimension(R.dimen.tile_footer_height);
    }
}
