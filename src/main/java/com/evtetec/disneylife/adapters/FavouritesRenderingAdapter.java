/*
 * Shows favourite tiles in a RecyclerView grid, building on BrowseRenderingAdapter and using its
 * grid, item, width, listener and scroll fields. Each tile is a tile_favourite view with the
 * inherited fixed width. A click reports the holder's current adapter position to the item click
 * listener. As the grid scrolls, onScrollPositionChange marks each tile as on or off screen
 * against a window around the scroll offset.
 */
package com.evtetec.disneylife.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.HorizonApp;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.views.controls.FavouriteItemView;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;

public class FavouritesRenderingAdapter extends BrowseRenderingAdapter {

    public FavouritesRenderingAdapter(RecyclerView grid, BaseModuleModel module, RenderingEngine renderingEngine, IHandleModuleActions handleModuleActions) {
        super(grid, module, renderingEngine, handleModuleActions);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FavouriteItemView v;
        v = (FavouriteItemView) _renderingEngine.createTileView(R.layout.tile_favourite, parent);
        // Applies the width limits shared with the base adapter.
        v.setFixedWidth(_fixedWidth, _maxViewWidth, 0);

        return new TileViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FavouriteItemView item = (FavouriteItemView)holder.itemView;

        item.bindObject(getItem(position), _handleModuleActions);

        // The click handler reads the position at click time rather than keeping the bound one, so
        // the position is still right after items move. RecyclerView reports NO_POSITION for a
        // removed item, and that value is passed on as it is.
        final RecyclerView.ViewHolder itemHolder = holder;
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = itemHolder.getAdapterPosition();
                // The listener is called with a null parent view.
                _itemClickListener.onItemClick(null, item, position, getItemId(position));
            }
        });
    }

    @Override
    public BaseItemModel getItem(int position) {
        return _items.get(position);
    }

    /**
     * Marks each tile on or off screen against a window from 20% of the screen height above y to
     * 120% below it, relative to the top of the grid. With a screen of 1000, y of 500 and a grid
     * top of 100, the window runs from 200 to 1600.
     */
    @Override
    public void onScrollPositionChange(int y) {
        // There is nothing to mark when the grid is missing or has no children.
        if (_grid == null) return;
        if (_grid.getChildCount() == 0) return;

        // A repeated offset is skipped, so the tiles are walked only when y changes.
        if (_lastScroll == y) return;

        // The grid's top on screen is measured only at offset 0, and that value is kept for later
        // offsets. A negative top counts as 0 in the window maths below.
        if (y == 0) {
            int[] location = new int[2];
            _grid.getLocationOnScreen(location);
            _gridY = location[1];
        }

        float screenPix = HorizonApp.getInstance().getResources().getDisplayMetrics().heightPixels;
        int s = y - (int) (.2f * screenPix) - Math.max(_gridY, 0);
        int e = (int) (screenPix * 1.2f) + y - Math.max(_gridY, 0);

        // If the whole window lies outside the grid, every tile is marked off screen. For example,
        // with a grid 800 high and s at 900, no tile is checked one by one.
        boolean offScreen = 0 > e || _grid.getHeight() < s;

        for (int i = 0; i < _grid.getChildCount(); ++i) {
            View child = _grid.getChildAt(i);
            if (!(child instanceof FavouriteItemView)) continue;
            if (offScreen) {
                ((FavouriteItemView) child).setOffScreen();
            } else {
                int t = child.getTop();
                // The bounds are strict, so a tile whose top equals s or e counts as off screen.
                if (t > s && t < e)
                    ((FavouriteItemView) child).setOnScreen();
                else
                    ((FavouriteItemView) child).setOffScreen();
            }
        }

        // Stored only after a full pass, so an early return does not change the last offset.
        _lastScroll = y;
    }
}
