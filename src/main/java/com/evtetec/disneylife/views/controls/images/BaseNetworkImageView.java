package com.evtetec.disneylife.views.controls.images;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.rendering.RenderingHelper;

/**
 * Scales the size reported through getViewWidth and getViewHeight by
 * RenderingHelper.getImageApiWidthMod(), truncated to int. For example, a width of 300 px with a
 * mod of 1.5 reports 450. (The served Volley sizes its decode by the view's own size.)
 */
public class BaseNetworkImageView extends NetworkImageView {
    private String mUrl;

    public BaseNetworkImageView(Context context) {
        super(context);
    }

    public BaseNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getViewWidth() {
        return (int) (super.getWidth() * RenderingHelper.getImageApiWidthMod());
    }

    public int getViewHeight() {
        return (int) (super.getHeight() * RenderingHelper.getImageApiWidthMod());
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        super.setImageUrl(url, imageLoader);
    }

    public String getImageUrl() {
        return mUrl;
    }
}
