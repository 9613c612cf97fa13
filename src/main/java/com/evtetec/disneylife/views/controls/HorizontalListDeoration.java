/*
 * Gives every RecyclerView item the same pixel spacing on its left and right, so neighbouring
 * items end up twice that spacing apart.
 */
package com.evtetec.disneylife.views.controls;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalListDeoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public HorizontalListDeoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
    }
}
