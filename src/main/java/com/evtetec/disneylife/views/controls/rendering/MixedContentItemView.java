/*
 * Renders one content tile, showing an image, a type flag, a title and subtitle and an optional
 * watch-progress bar, for any BaseItemModel. bindObject ignores anything that is not a
 * BaseItemModel and passes the rest to updateView. updateView sets the image and flag, sizes the
 * image bounds and then positions the text according to the concrete item type. It sets the bar
 * from the item's length and current position. Episodes, movies and videos each get their own text
 * placement and subtitle. setShowProgress must be called before binding, because the flag is read
 * only while a bind runs.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.controls.images.RoundedCornerNetworkImageView;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;
import com.evtetec.horizonhttp.datamodel.items.MovieItemModel;
import com.evtetec.horizonhttp.datamodel.items.VideoItemModel;

public class MixedContentItemView extends BaseRenderingItemView {
    private static final String TAG = "ContinueWatchingItemView";
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    private ViewGroup _bounds;

    private RoundedCornerNetworkImageView _thumbImg;
    private NetworkImageView _flag;

    private TextView _text1;
    private TextView _text2;
    private LinearLayout _textWrap;

    /**
     * Read by updateView; changing it later has no effect until the next bind.
     */
    private boolean _showProgress = false;

    private SeekBar _progress;

    public MixedContentItemView(Context context) {
        super(context);
    }

    public MixedContentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MixedContentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public MixedContentItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        _bounds = (ViewGroup) findViewById(R.id.tile_image_bounds);
        _thumbImg = (RoundedCornerNetworkImageView) findViewById(R.id.tile_thumb_img);
        _flag = (NetworkImageView) findViewById(R.id.tile_flag);
        _text1 = (TextView) findViewById(R.id.tile_text1);
        _text2 = (TextView) findViewById(R.id.tile_text2);
        _textWrap = (LinearLayout) findViewById(R.id.tile_text_wrap);
        _progress = (SeekBar) findViewById(R.id.tile_seekbar);

    }

    @Override
    public void bindObject(Object object, IHandleModuleActions moduleHandler) {
        if (object instanceof BaseItemModel ) {
            BaseItemModel item = (BaseItemModel)object;
            updateView(item);
        }
    }


    public void setShowProgress(boolean showProgress) {
        this._showProgress = showProgress;
    }

    private void updateView(BaseItemModel item) {
        // Set image
        if (!StringUtils.isEmpty(item.getThumbnail())) {
            String url = ImageAPIHelper.resizeImageUrlForType(item.getThumbnail(), item.getModuleContentType());
            _thumbImg.setImageUrl(url, _imageLoader);
        } else {
            // Clear any image set by a previous bind.
            _thumbImg.setImageUrl(null, _imageLoader);
            Log.d(TAG, "No Thumbnail for " + item.getClass().getName());
        }

        // Set type icon
        String itemImageSrcKey = ModuleContentType.toFlagKey(item.getType());
        if(itemImageSrcKey != null) {
            String iconUrl = ImageAPIHelper.resizeIconUrlFromKey(itemImageSrcKey);
            _flag.setImageUrl(iconUrl, horizonApp.getImageLoader());
        }

        // Set texts
        String title = StringUtils.isEmpty(item.getName()) == false ? item.getName() : "";
        double minutes = 0;
        double totalMinutes = 0;
        String subtitle = "";

        // This is reset to one line on every bind because the movie branch raises it to two, so a
        // view bound again as another type does not keep the two-line limit.
        _text1.setMaxLines(1);

        // Fresh params are built on each bind so that placement rules from an earlier bind cannot
        // pile up. The bounds params, by contrast, are fetched and changed in place.
        RelativeLayout.LayoutParams textWrapLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Also size tile image
        ViewGroup.LayoutParams boundsLayoutParams = _bounds.getLayoutParams();
        boundsLayoutParams.height = RenderingHelper.getHeightForType(getContext(), item.getModuleContentType());
        boundsLayoutParams.width  = getTypeWidth(item.getModuleContentType());

        _textWrap.setGravity(Gravity.BOTTOM);

        if (item instanceof EpisodeItemModel) {
            // Fix the bounds to a fixed height
            boundsLayoutParams.height = RenderingHelper.getHeightForType(getContext(), ModuleContentType.Show, true);
            String typeFlagKey = ModuleContentType.toFlagKey(ModuleContentType.Show.getName());
            if(typeFlagKey != null) {
                _flag.setImageUrl( horizonApp.getOldConfig().getImages().get(typeFlagKey), horizonApp.getImageLoader());
            }

            EpisodeItemModel eItem = (EpisodeItemModel)item;
            totalMinutes = getMinutes(eItem.getLength());
            minutes = getMinutes(eItem.getCurrentPosition());

            if(!StringUtils.isEmpty(eItem.getSeasonEpisodeRunningTime())) subtitle = eItem.getSeasonEpisodeRunningTime();
            // Episode and video text sits under the image and is pinned to the bottom of the tile.
            textWrapLayoutParams.addRule(RelativeLayout.BELOW, _bounds.getId());
            textWrapLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        } else if (item instanceof MovieItemModel) {
            MovieItemModel mItem = (MovieItemModel)item;
            totalMinutes = getMinutes(mItem.getLength());
            minutes = getMinutes(mItem.getCurrentPosition());
            subtitle = Utils.secondsToString(mItem.getLength());
            // Movie text sits to the right of the image with its bottom aligned to the image, and
            // the title may wrap to two lines.
            textWrapLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, _bounds.getId());
            textWrapLayoutParams.addRule(RelativeLayout.RIGHT_OF, _bounds.getId());
            _text1.setMaxLines(2);
        } else if (item instanceof VideoItemModel) {
            textWrapLayoutParams.addRule(RelativeLayout.BELOW, _bounds.getId());
            textWrapLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            VideoItemModel vItrem = (VideoItemModel)item;
            subtitle = Utils.secondsToString(vItrem.getLength());
        } else {
            textWrapLayoutParams.addRule(RelativeLayout.BELOW, _bounds.getId());
            // For other item types the subtitle is cleared and the text is placed only below the
            // image.
            subtitle = null;
        }

        // Set progress
        if (_showProgress) {
            // Only episodes and movies set minutes. For other types both values stay 0, so the bar
            // shows an empty range.
            _progress.setMax((int)totalMinutes);
            _progress.setProgress((int)minutes);
            _progress.setVisibility(View.VISIBLE);
        }else  {
            // INVISIBLE rather than GONE keeps the bar's space in the layout, so text placement
            // does not shift between tiles.
            _progress.setVisibility(View.INVISIBLE);
        }

        _textWrap.setLayoutParams(textWrapLayoutParams);
        _bounds.setLayoutParams(boundsLayoutParams);

        _text1.setText(title);
        _text2.setText(subtitle);

    }

    /**
     * Rounds to the nearest whole minute. A position of 1830 s gives 30.5, which rounds to 31, and
     * a length of 5400 s gives 90.
     */
    private double getMinutes(double seconds) {
        return Math.round(seconds / 60);
    }

    /**
     * Episode, Video and Show share the continue-watching width, and any type not listed gets the
     * movie width. A null type throws at the switch.
     */
    private int getTypeWidth(ModuleContentType type) {

                
        switch (type) {
        case Character: return (int) getResources().getDimension(R.dimen.tile_character_width);
        case Hero:  return (int)getResources().getDimension(R.dimen.tile_hero_width);
        case Album: return (int)getResources().getDimension(R.dimen.tile_music_width);
        case Game:  return (int)getResources().getDimension(R.dimen.tile_game_width);
        case Collection: return (int)getResources().getDimension(R.dimen.tile_collection_width);
        case Episode: return (int)getResources().getDimension(R.dimen.tile_continue_watching_width);
        case Video: return (int)getResources().getDimension(R.dimen.tile_continue_watching_width);
        case Show: return (int)getResources().getDimension(R.dimen.tile_continue_watching_width);
        default:
            return (int)getResources().getDimension(R.dimen.tile_movie_width);
        }
    }

}
