package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.ContextHelper;
import com.evtetec.disneylife.rendering.RenderingHelper;

/**
 * An image button that shows an on or off state by swapping its background: a filled circle when
 * on, and the background it had at creation when off. `active` holds the current state, and
 * `toggle` flips it through `updateToggle`.
 */
public class CollectibleToggle extends ImageView {
    boolean active;

    Context _context;
    Drawable defaultDrawable;
    Drawable defaultBgDrawable;

    public CollectibleToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;

        RenderingHelper.setAnimatedItemSelector(context, this, R.animator.item_bounce_selector);
        defaultDrawable = this.getDrawable();
        // This background is saved after the bounce selector is applied, so the off state goes
        // back to the selector background.
        defaultBgDrawable = this.getBackground();
    }

    public void setStyle(final boolean flatStyle){

        if(flatStyle)
        {
            RenderingHelper.setAnimatedItemSelector(_context, this, R.animator.item_bounce_selector);
        }
        else
        {
            RenderingHelper.setAnimatedItemSelector(_context, this, R.animator.item_bounce_selector);
        }
        // The saved off-state background is captured again after the selector is reapplied.
        defaultBgDrawable = this.getBackground();
    }

    public void toggle(){
        updateToggle(!active);
    }

    public void updateToggle(boolean enabled){
        active = enabled;

        if(enabled)
        {
            Drawable bgColor = ContextHelper.getDrawable(getContext(), R.drawable.rounded_circle_fill);
            setBackground(bgColor);
        }
        else {
            // Turning off also removes any color filter set on the image.
            this.clearColorFilter();
            setBackground(defaultBgDrawable);
        }
    }
}
