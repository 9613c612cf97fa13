/*
 * Places one layer of a multiplane scene and moves it as its container scrolls. The constructor
 * takes the layer's hiding position and setAnimationModel its showing position, both as screen
 * fractions. onScrollChanged then eases the translation between them and blends alpha linearly by
 * the scroll fraction. Nothing happens until setAnimationModel runs, movement on each axis needs
 * setScrollMovement, alpha needs setInitialAnimation, and setAnchors shifts the eased position
 * before it becomes pixels.
 */
package com.evtetec.disneylife.views.controls.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.evtetec.disneylife.rendering.IHandleScrollChange;
import com.evtetec.disneylife.utils.Easing;
import com.evtetec.disneylife.utils.Vectors;
import com.evtetec.horizonhttp.datamodel.multiplane.AnimationItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.LayerItemModel;

public class MultiplaneImageView extends BaseNetworkImageView implements IHandleScrollChange {

    private static final String TAG = "MultiplaneImageView";

    private LayerItemModel _layerItemModel;
    private AnimationItemModel _animationModel;

    private float _alpha = 0.f;
    private Float _initAlpha = null;
    private Bitmap _original = null;
    private int _xAnchor, _yAnchor;
    private boolean _scrollMoveX = false;
    private boolean _scrollMoveY = false;

    Vectors.Vector2 hidingPosition;
    Vectors.Vector2 showingPosition;

    public MultiplaneImageView (Context context, LayerItemModel layerModel)
    {
        super(context);
        _layerItemModel = layerModel;
        hidingPosition = new Vectors.Vector2(layerModel.x.floatValue(), layerModel.y.floatValue());
        percentifizePositionalPositioning(hidingPosition);
    }

    public void setAnimationModel(AnimationItemModel model)
    {
        _animationModel = model;
        showingPosition = new Vectors.Vector2(model.x, model.y);
        percentifizePositionalPositioning(showingPosition);
    }

    @Override
    public void setImageBitmap (Bitmap bm) {
        super.setImageBitmap(bm);
    }

    // Values beyond +/-10 are treated as pixels and converted to a fraction of the screen size
    private void percentifizePositionalPositioning(Vectors.Vector2 vector)
    {
        // Example: x = 540 on a 1080 px wide screen becomes 0.5, while exactly 10 or -10 is left
        // unchanged.
        if (vector.x > 10 || vector.x < -10) {
            vector.x /= (double) getResources().getDisplayMetrics().widthPixels;
        }
        if (vector.y > 10 || vector.y < -10) {
            vector.y /= (double) getResources().getDisplayMetrics().heightPixels;
        }
    }

    @Override
    public void onScrollChanged (int l, int t, float scrollPercentage) {
        if (_animationModel == null) {
            return;
        }

        if ((_animationModel.x != 0.f || _animationModel.y != 0.f) && (_scrollMoveX || _scrollMoveY)) {
            setMargins (scrollPercentage);
        }

        // Alpha stays untouched until setInitialAnimation has set _initAlpha, even when the model
        // has a target alpha.
        if (_animationModel.alpha != null && _initAlpha != null) {
            applyAlpha (scrollPercentage);
        }
    }

    public void setMargins (float scrollPercentage) {
        if (_scrollMoveX) {
            // The eased value minus the integer anchor is a screen fraction scaled to pixels by
            // the screen width; for example 0.25 with anchor 0 on a 1080 px screen translates by
            // 270 px, and anchor 1 moves it a further full width left, to -810 px.
            setTranslationX((Easing.Sine.easeInOut(scrollPercentage, (float)hidingPosition.x, (float)showingPosition.x, 1.f) - _xAnchor) * getResources().getDisplayMetrics().widthPixels);
        }

        if (_scrollMoveY) {
            setTranslationY ((Easing.Sine.easeInOut(scrollPercentage, (float)hidingPosition.y, (float)showingPosition.y, 1.f) - _yAnchor) * getResources().getDisplayMetrics().heightPixels);
        }
    }

    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
    }

    private void applyAlpha (float scrollPercentage) {
        // Example: initial alpha 0.2, target 1.0 and scroll 0.5 give 0.8 * 0.5 + 0.2 = 0.6, which
        // is then clamped to the 0 to 1 range.
        float alpha = (_animationModel.alpha - _initAlpha) * scrollPercentage + _initAlpha;

        alpha = alpha > 1.f ? 1.f : alpha;
        alpha = alpha < 0.f ? 0.f : alpha;

        // Skipping an unchanged value avoids repeated setAlpha calls while scrolling.
        if (alpha == _alpha) {
            return;
        }

        _alpha = alpha;
        setAlpha(_alpha);
    }

    private void addMargins (int dx, int dy) {
        if (getLayoutParams () instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams)getLayoutParams();

            int left = rLayoutParams.leftMargin;
            int right = rLayoutParams.rightMargin;
            int top = rLayoutParams.topMargin;
            int bottom = rLayoutParams.bottomMargin;

            if (_xAnchor >= 1) {
                right += dx;
                right = right > 0 ? 0 : right;
            }
            else {
                left -= dx;
                left = left > 0 ? 0 : left;
            }

            if (_yAnchor >= 1) {
                bottom += dy;
                bottom = bottom > 0 ? 0 : bottom;
            }
            else {
                top -= dy;
                top = top > 0 ? 0 : top;
            }

            rLayoutParams.setMargins (left, top, right, bottom);

            setLayoutParams (rLayoutParams);
        }
    }

    public void setInitialAnimation (Float initAlpha) {
        // A null argument still makes alpha blending start from 0, but leaves the view's current
        // alpha as it is until the first scroll.
        _initAlpha = initAlpha == null ? Float.valueOf(0.f) : initAlpha;

        if (initAlpha != null) {
            setAlpha(_initAlpha.floatValue());
        }
    }

    /**
     * Anchors are whole numbers subtracted from the eased fraction in setMargins, so each unit
     * moves the layer by one full screen width or height.
     */
    public void setAnchors (int xAnchor, int yAnchor) {
        _xAnchor = xAnchor;
        _yAnchor = yAnchor;
    }

    public void setScrollMovement(boolean scrollMoveX, boolean scrollMoveY) {
        _scrollMoveX = scrollMoveX;
        _scrollMoveY = scrollMoveY;
    }
}
