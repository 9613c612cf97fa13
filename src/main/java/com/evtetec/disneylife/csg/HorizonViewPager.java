package com.evtetec.disneylife.csg;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.evtetec.disneylife.views.fragments.player.AlbumSongFragment;

public class HorizonViewPager extends ViewPager {

    Context mContext;
    private float x1, x2;
    int minXDelta = 180;

    public HorizonViewPager(Context context) {
        super(context);
        mContext = context;
    }

    public HorizonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Read the height mode before measuring. AT_MOST means the parent lets the pager wrap its
        // content.
        boolean wrapHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Assumes at least one page is attached. With no children, firstChild is null and the next
        // line throws.
        View firstChild = getChildAt(0);
        int width = getMeasuredWidth();
        int height = firstChild.getMeasuredHeight();

        int newWidthSpec = widthMeasureSpec;
        int newHeightSpec = heightMeasureSpec;

        if (wrapHeight) {
            // When wrapping, the width is fixed to the first pass's result so the second pass
            // cannot change it.
            newWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }

        // The adapter must produce AlbumSongFragment pages, or this cast throws.
        AlbumSongFragment fragment = ((AlbumSongFragment) getAdapter().instantiateItem(this, getCurrentItem()));

        // Height of the current page's fragment plus 50dp of extra space
        int extendedHeight = measureFragment(fragment.getView())
                +  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        50,
                        getResources().getDisplayMetrics());


        // The cap is the fragment's height plus 50dp, at most the first child's height (the
        // parent's limit). At density 2.0 the 50dp is 100px, so a 400px fragment gives a 500px
        // AT_MOST limit. The height spec is only replaced when the pager is wrapping.
        if (wrapHeight) {
            newHeightSpec = MeasureSpec.makeMeasureSpec(Math.min(height, extendedHeight), MeasureSpec.AT_MOST);
        }

        super.onMeasure(newWidthSpec, newHeightSpec);
    }

    public int measureFragment(View view) {
        // Returns 0 when the fragment has no view yet, so the cap falls back to the 50dp.
        if (view == null) {
            return 0;
        }

        // UNSPECIFIED in both axes lets the view report its natural height, not limited by the
        // pager.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return view.getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Both widths reach ViewPager with the page margin taken off. For example, 1080px with a
        // 20px margin is reported as 1060px.
        super.onSizeChanged(w - getPageMargin(), h, oldw - getPageMargin(), oldh);
    }



}
