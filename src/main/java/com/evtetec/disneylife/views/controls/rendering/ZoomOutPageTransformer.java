package com.evtetec.disneylife.views.controls.rendering;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;

import com.evtetec.disneylife.managers.HorizonAppBase;

/**
 * This class supports the view zooming out function when it transits between items.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;
    private float _minScale;
    private float _minAlpha;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    /**
     * Constructs a zoom out page transformer with the default values for
     * _minScale and _minAlpha.
     */
    public ZoomOutPageTransformer() {
        _minScale = MIN_SCALE;
        _minAlpha = MIN_ALPHA;
    }

    /**
     * Constructs a zoom out page transformer using the specified values for
     * _minScale and _minAlpha
     *
     * @param minScale sets the mininum Scale of the outside
     * @param minAlpha sets the mininum Alpha of the outside
     */
    public ZoomOutPageTransformer(float minScale, float minAlpha) {
        _minScale = minScale;
        _minAlpha = minAlpha;
    }

    /**
     * Applies a {@code ZoomOutPageTransformer} to the item view.
     * <p>
     * This function applies the scaling and alpha transformation
     * to the outside items.
     */
    @Override
    public void transformPage(View page, float position) {
        // The page's context must be an Activity, or this cast throws.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) page.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels;

        int[] locationOnScreen = new int[2];
        page.getLocationOnScreen(locationOnScreen);

        // Get the center x location of the selected image
        float centerXofPage = (float) locationOnScreen[0] + page.getWidth() / 2;
        int pageHeight = page.getHeight();
        int pageWidth = page.getWidth();
        // Tablets keep pages up to 8 positions to the right visible, phones up to 2; pages beyond
        // that get alpha 0.
        int maxPosition = horizonApp.isTablet ? 8 : 2;

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(0f);
        } else if (position > maxPosition) {
            page.setAlpha(0f);
        } else {
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(_minScale, 1 - Math.abs(centerXofPage - screenWidth / 2) / screenWidth / 2);
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            float pageXPosition;

            // Pages left of centre shift right and pages right of centre shift left, closing the
            // gap the shrink leaves.
            if (position < 0) {
                pageXPosition = horzMargin - vertMargin / 2;
            } else {
                pageXPosition = -horzMargin + vertMargin / 2;
            }

            // Shift the page horizontally to offset the shrinking
            page.setTranslationX(pageXPosition);

            // Scale the page down (between _minScale and 1)
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

            // Calculate alpha. Range is 0 to 1
            float alphaValue = _minAlpha +
                    (scaleFactor - _minScale) / (1 - _minScale) * (1 - _minAlpha);
            // Alpha runs linearly from _minAlpha at _minScale to 1 at full size, and _minScale
            // must stay below 1. E.g. scale 0.9 with the defaults: 0.5 + 0.05/0.15*0.5 ≈ 0.67.
            page.setAlpha(alphaValue);
        }
    }
}
