/*
 * Renders a full-width hero module: a background image, a foreground image, a play toggle, an
 * optional favourite button and, for episode modules, season and episode text. After the
 * superclass bind, onBind takes the module's first item as the target of play and favourite
 * actions. It then loads the images, adjusts the buttons by content type and wires the play click.
 * On tablets, image sizes and margins are recomputed from orientation and screen width, at bind
 * time and on each configuration change.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonTextView;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.controls.CollectibleToggle;
import com.evtetec.disneylife.views.controls.FavouriteButton;
import com.evtetec.disneylife.views.controls.images.FadeInNetworkImageView;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;

public class HeroFullModuleView extends BaseRenderingModuleView {

    private static final String TAG = "HeroFullModuleView";
    /**
     * Foreground sizes in dp, multiplied by the density factor in updateModuleItemsLayout before
     * conversion to pixels.
     */
    private static final int FOREGROUND_ITEMS_MARGIN_PORTRAIT = 7;
    private static final int FOREGROUND_ITEMS_MARGIN_LANDSCAPE = 20;
    private static final int FOREGROUND_WIDTH_PORTRAIT = 210;
    private static final int FOREGROUND_WIDTH_LANDSCAPE = 250;
    /**
     * Starts as an empty model so it is non-null before bind; createBaseItem replaces it with the
     * first module item and keeps the previous value when the list is empty.
     */
    BaseItemModel _item = new BaseItemModel();
    private LinearLayout _foregroundContainer, _buttonsContainer;
    private FadeInNetworkImageView _foregroundImage, _backgroundImage;
    private CollectibleToggle _play;
    private FavouriteButton _fav;
    private HorizonTextView _episodeInfo;

    public HeroFullModuleView(Context context) {
        super(context);
    }

    public HeroFullModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeroFullModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeroFullModuleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public String getModuleName() {
        return TAG;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Phones skip configuration handling entirely, including the superclass's.
        if (!horizonApp.isTablet)
            return;

        super.onConfigurationChanged(newConfig);
        updateModuleItemsLayout(newConfig);
    }

    private void updateModuleItemsLayout(Configuration newConfig) {
        int orientation;
        // A null config means the current state: orientation comes from the app flag and width
        // from display metrics.
        if (newConfig == null) {
            orientation = horizonApp.getIsLandscape() ?
                    Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        } else {
            orientation = newConfig.orientation;
        }
        float density = getResources().getDisplayMetrics().density;
        double offset = density;

        // Low-density screens get a fixed scale factor instead of their own density
        if (offset == 1) {
            // Example: density 1.0 in portrait becomes 1.35, so the foreground width is 210 × 1.35
            // = 283.5 dp before conversion. Densities above 1.0 are kept as they are, so 2.0 gives
            // 420.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                density = 1.7f;
            } else {
                density = 1.35f;
            }
        } else if (offset < 1) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                density = 1.5f;
            } else {
                density = 1.25f;
            }
        }
        // Example without a config: 1080 px at a real density of 2.625 gives 1080 / 2.625 = 411.4,
        // rounded to 411 dp.
        int dpWidth = newConfig == null ?
                Math.round(getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density)
                : newConfig.screenWidthDp;
        int backgroundPixelSize = Math.round(Utils.convertDpToPixel(getContext(), dpWidth));
        // Fresh RelativeLayout params replace the background's own, dropping any rules or margins
        // it had; the height is then derived from the width by Utils.getAspectHeight.
        _backgroundImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        _backgroundImage.getLayoutParams().width = backgroundPixelSize;
        _backgroundImage.getLayoutParams().height = Utils.getAspectHeight(_backgroundImage, backgroundPixelSize);

        int size = 0;
        int margin = 0;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            size = Math.round(Utils.convertDpToPixel(getContext(), FOREGROUND_WIDTH_LANDSCAPE * density));
            margin = Math.round(Utils.convertDpToPixel(getContext(), FOREGROUND_ITEMS_MARGIN_LANDSCAPE * density));
        } else {
            size = Math.round(Utils.convertDpToPixel(getContext(), FOREGROUND_WIDTH_PORTRAIT * density));
            margin = Math.round(Utils.convertDpToPixel(getContext(), FOREGROUND_ITEMS_MARGIN_PORTRAIT * density));
        }

        // The foreground params are edited in place, and the foreground and buttons container get
        // the same margin.
        _foregroundImage.getLayoutParams().width = size;
        _foregroundImage.getLayoutParams().height = Utils.getAspectHeight(_foregroundImage, size);
        Utils.setMargin(_foregroundImage, margin);
        Utils.setMargin(_buttonsContainer, margin);
    }

    /**
     * Needs margin-capable params; setting them back makes the view lay out again.
     */
    private void removeMarginEnd(View view) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMarginEnd(0);
        view.setLayoutParams(params);
    }

    @Override
    protected void onBind() {
        // The superclass bind runs first; the rest reads the inherited _module, _imageLoader and
        // _handleModuleActions.
        super.onBind();

        createBaseItem();

        // Both images load only when the foreground and mobile background are set, yet tablets
        // then use the tablet background instead.
        if (_module.getForegroundImage() != null && _module.getMobileBackgroundImage() != null) {
            String foregroundImageUrl = ImageAPIHelper.resizeImageUrlForType(_module.getForegroundImage(), ModuleContentType.Hero);
            String backgroundImageUrl = ImageAPIHelper.resizeImageUrlForType
                    (!horizonApp.isTablet ? _module.getMobileBackgroundImage() : _module.getTabletBackgroundImage(), ModuleContentType.Hero);

            _backgroundImage.setImageUrl(backgroundImageUrl, _imageLoader);
            _foregroundImage.setImageUrl(foregroundImageUrl, _imageLoader);
        }

        // Album, video and show hide the favourite button and drop play's end margin. Episode
        // shows the season/episode text and falls through, so it also gets the favourite button
        // like every other type.
        switch (_module.getModuleContentType()) {
            case Album:
            case Video:
            case Show:
                _fav.setVisibility(View.GONE);
                removeMarginEnd(_play);
                break;
            case Episode:
                _episodeInfo.setText(getEpisodeInfo());
                _episodeInfo.setVisibility(View.VISIBLE);
            default:
                setFavoritesButton();
                break;
        }

        _play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlay();
            }
        });

        if (horizonApp.isTablet) {
            updateModuleItemsLayout(null);
        }
    }

    private void setFavoritesButton() {
        if (_item == null) {
            return;
        }

        _fav.setVisibility(VISIBLE);
        _fav.updateToggle(horizonApp.getAuthManager().isFavorite(_item.getId()));
        _fav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle flips from the auth manager's state at click time before the delegate
                // is told, and the log and analytics report that new state.
                boolean isFavorite = horizonApp.getAuthManager().isFavorite(_item.getId());
                _fav.updateToggle(!isFavorite);
                _handleModuleActions.onFavourite(_item);
                Log.i(TAG, "Favorited item: " + _item.getName() + " favorited: " + !isFavorite);
                horizonApp.getAnalyticsManager().trackFavouriteToggled(_item, !isFavorite);
            }
        });
    }

    private String getEpisodeInfo() {
        // Requires _item to be an EpisodeItemModel; this is only reached for Episode modules.
        int season = ((EpisodeItemModel) _item).getSeasonNumber();
        int episode = ((EpisodeItemModel) _item).getEpisodeNumber();
        String sn = String.format(MessageHelper.getLocalizedString(getResources().getString(R.string.detailSeason)), Integer.toString(season));
        String ep = String.format(MessageHelper.getLocalizedString(getResources().getString(R.string.detailEpisode)), Integer.toString(episode));
        return sn + "   |   " + ep;
    }

    private void createBaseItem() {
        if (_module.getItems().isEmpty()) return;
        _item = _module.getItems().get(0);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        _foregroundContainer = (LinearLayout) findViewById(R.id.hero_full_foreground_container);
        _buttonsContainer = (LinearLayout) findViewById(R.id.hero_full_buttons_container);
        _foregroundImage = (FadeInNetworkImageView) findViewById(R.id.hero_full_foreground_image);
        _backgroundImage = (FadeInNetworkImageView) findViewById(R.id.hero_full_background_image);
        _play = (CollectibleToggle) findViewById(R.id.hero_full_play);
        _fav = (FavouriteButton) findViewById(R.id.hero_full_fav);
        _episodeInfo = (HorizonTextView) findViewById(R.id.hero_full_episode_info);
    }

    private void onPlay() {
        if (_item != null) {
            Log.i(TAG, "onPlay item: " + _item.getName());
            _handleModuleActions.onPlay(_item);
        } else {
            Log.d(TAG, "onPlay, item is null");
        }
    }
}
