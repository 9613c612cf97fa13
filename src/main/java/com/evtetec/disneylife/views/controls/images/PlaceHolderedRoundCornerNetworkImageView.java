/*
 * Adds a placeholder to the rounded-corner network image. Every constructor, after the parent has
 * read its attributes, sets image_default as the Volley default image, which shows while no
 * network image is displayed.
 */
package com.evtetec.disneylife.views.controls.images;

import android.content.Context;
import android.util.AttributeSet;

import com.evtetec.disneylife.R;

public class PlaceHolderedRoundCornerNetworkImageView extends RoundedCornerNetworkImageView {
    private void setDefaultImage() {
        setDefaultImageResId(R.drawable.image_default);
    }

    public PlaceHolderedRoundCornerNetworkImageView(Context context) {
        super(context);
        setDefaultImage();
    }

    public PlaceHolderedRoundCornerNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultImage();
    }

    public PlaceHolderedRoundCornerNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDefaultImage();
    }
}
