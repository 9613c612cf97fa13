/*
 * An ImageView that attaches the item_bounce_selector animator through RenderingHelper, both when
 * it is built in code and when XML inflation finishes. Callers ask getSelectableImageBackground
 * for the background resource that matches the selected or unselected state.
 */
package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.rendering.RenderingHelper;

public class SelectableRoundImageView extends ImageView {
    private Context _context = null;

    public SelectableRoundImageView(Context context) {
        this(context, null);
        _context = context;
        init();
    }

    public SelectableRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        init();
    }

    public SelectableRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        _context = context;
        init();
    }

    /**
     * Views created in code never receive onFinishInflate, so init calls it directly to attach the
     * selector; the context field must already be set before this runs.
     */
    private void init() {
        this.onFinishInflate();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        RenderingHelper.setAnimatedItemSelector(_context, this, R.animator.item_bounce_selector);
    }

    /**
     * A selected image gets the filled round drawable. An unselected one gets 0 on Lollipop and
     * later, which setBackgroundResource treats as "no background", and a selector drawable on
     * older versions.
     */
    public int getSelectableImageBackground(boolean selected) {
        if (selected) {
            return R.drawable.rounded_circle_fill;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return 0;
        else
            return R.drawable.collectible_selector;
    }
}
