/*
 * Sizes a hero tile to 80% of the screen width, with its height set by a fixed aspect ratio, and
 * loads the item's background image into the thumbnail.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.views.controls.images.RoundedCornerNetworkImageView;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;

public class HeroItemView extends BaseRenderingItemView {

    private static final String TAG = "HeroItemView";
    /**
     * Computed once when the class loads, from the app's tablet flag: 3.2 on tablets, 1.78 on
     * phones.
     */
    public static final float HERO_ASPECT_RATIO = HorizonAppBase.getInstance().isTablet ? 3.2f : 1.78f;
    private RoundedCornerNetworkImageView _thumbImg;

    public HeroItemView(Context context) {
        super(context);
    }

    public HeroItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeroItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeroItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        _thumbImg = (RoundedCornerNetworkImageView) findViewById(R.id.tile_thumb_img);
    }

    @Override
    public void bindObject(Object data, IHandleModuleActions handleModuleActions) {
        if (data instanceof BaseItemModel) {
            BaseItemModel item = (BaseItemModel) data;
            // Example: a 1080 px phone gives width 864 and height 864 / 1.78 ≈ 485 after
            // truncation; a 1600 px tablet gives 1280 by 400.
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int width = (int) ((float) screenWidth * 0.8f);
            int height = (int) ((double) width / (double) HERO_ASPECT_RATIO);
            // Existing layout params are edited, so the view must already have them, as when
            // placed in a parent.
            ViewGroup.LayoutParams heroLp = getLayoutParams();
            heroLp.height = height;
            heroLp.width = width;
            setLayoutParams(heroLp);

            String imageUrl;
            // Tablets use the general background, phones the mobile one. An empty URL leaves the
            // thumbnail unchanged, and data that isn't a BaseItemModel is ignored.
            if (horizonApp.isTablet) {
                imageUrl = item.getBackgroundImage();
            } else {
                imageUrl = item.getMobileBackgroundImage();
            }
            if (!imageUrl.isEmpty()) {
                String url = ImageAPIHelper.resizeImageUrlForType(imageUrl, item.getModuleContentType());
                _thumbImg.setImageUrl(url, _imageLoader);
            }
        }
    }
}
