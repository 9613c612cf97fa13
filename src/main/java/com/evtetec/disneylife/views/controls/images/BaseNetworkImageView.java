package com.evtetec.disneylife.views.controls.images;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.rendering.RenderingHelper;

/**
 * Scales the size reported through getViewWidth and getViewHeight by
 * RenderingHelper.getImageApiWidthMod(), truncated to int. For example, a width of 300 px with a
 * mod of 1.5 reports 450.
 */
public class BaseNetworkImageView extends NetworkImageView {
    public BaseNetworkImageView(Context context) {
        super(context);
    }

    public BaseNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getViewWidth() {
        return (int) (super.getWidth() * RenderingHelper.getImageApiWidthMod());
    }

    @Override
    public int getViewHeight() {
        return (int) (super.getHeight() * RenderingHelper.getImageApiWidthMod());
    }

    public String getImageUrl() {
        return mUrl;
    }
}
