/*
 * Favourite toggle that, after the parent's own update, shows the offline favourites active image
 * when selected and the parent's defaultDrawable when not.
 */
package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.evtetec.disneylife.R;

public class FavouriteButton extends CollectibleToggle {
    public FavouriteButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void updateToggle(boolean selected) {
        super.updateToggle(selected);

        if (selected) {
            setImageResource(R.drawable.offline_favorites_active);
        } else {

            setImageDrawable(defaultDrawable);
        }
    }
}
