package com.evtetec.disneylife.adapters;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.views.controls.rendering.DefaultRenderView;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;

import java.util.List;

/**
 * This adapter is used to render all items in browsing pages, using existing rendering engine.
 */

public class BrowseRenderingAdapter extends RecyclerView.Adapter {

    public class TileViewHolder extends RecyclerView.ViewHolder {
        public TileViewHolder(View v) {
            super(v);
        }
    }

    protected List<BaseItemModel> _items = null;
    protected RenderingEngine _renderingEngine = null;
    protected AdapterView.OnItemClickListener _itemClickListener = null;
    protected IHandleModuleActions _handleModuleActions = null;
    protected boolean _fixedWidth = false;
    protected RecyclerView _grid = null;
    protected int _maxViewWidth = 0;
    protected int _lastScroll = -1;
    protected int _gridY = 0;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    /**
     * On phones the span count is 3 for Movie modules and 2 for all others, and the tile width cap
     * is computed for that count. On tablets the count comes from RenderingHelper and
     * _maxViewWidth stays 0. The grid's layout manager must be a GridLayoutManager or the cast
     * fails.
     */
    public BrowseRenderingAdapter(RecyclerView grid, BaseModuleModel moduleModel, RenderingEngine renderingEngine, IHandleModuleActions handleModuleActions) {
        _grid = grid;
        _items = moduleModel.getItems();
        _renderingEngine = renderingEngine;
        _handleModuleActions = handleModuleActions;
        if (!horizonApp.isTablet) {
            int numColumns = moduleModel.getModuleContentType() == ModuleContentType.Movie ? 3 : 2;
            calculateMaxViewWidth(grid, numColumns);

            ((GridLayoutManager) grid.getLayoutManager()).setSpanCount(numColumns);
        } else {
            ((GridLayoutManager) grid.getLayoutManager()).setSpanCount(RenderingHelper.getGridNumColumns(grid.getContext(), moduleModel.getModuleContentType()));
        }
    }

    /**
     * Width of one column is the screen width minus the grid's padding and margins, divided by the
     * column count, less 2 px spacing. For example, a 1080 px screen with 40 px excluded and 3
     * columns gives 1040 / 3 - 2 = 344 px.
     */
    protected void calculateMaxViewWidth(RecyclerView grid, int NUM_COLUMNS) {
        int availableWidth = horizonApp.getResources().getDisplayMetrics().widthPixels
                - getGridMarginAndPadding(grid);

        final int spacing = 2;
        int singleItemWidth = (availableWidth / NUM_COLUMNS) - spacing;

        _maxViewWidth = singleItemWidth;
    }

    private int getGridMarginAndPadding(RecyclerView grid) {
        int paddingLeft = grid.getLayoutManager().getPaddingLeft();

        // The layout manager's left padding is counted twice, once per side, on top of the grid's
        // own left and right padding.
        int totalExcludedMarginAndPadding = grid.getPaddingLeft() + grid.getPaddingRight() + (paddingLeft * 2);

        RelativeLayout.LayoutParams params = null;
        // Margins are added only when the layout params are RelativeLayout params; any other type
        // throws on the cast and the margins are left out.
        try {
            params = (RelativeLayout.LayoutParams) grid.getLayoutParams();
            totalExcludedMarginAndPadding = totalExcludedMarginAndPadding + params.leftMargin + params.rightMargin;
        } catch (Exception e) {
        }
        return totalExcludedMarginAndPadding;
    }


    public void setFixedWidth(boolean fixedWidth) {
        _fixedWidth = fixedWidth;
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    public BaseItemModel getItem(int position) {
        return _items.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DefaultRenderView rv = (DefaultRenderView) _renderingEngine.createTileView(R.layout.tile_default, parent);
        // The width cap is applied once, when the view is created, and a height of 0 is passed;
        // rebinding does not change it.
        rv.setFixedWidth(_fixedWidth, _maxViewWidth, 0);
        return new TileViewHolder(rv);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final DefaultRenderView item = (DefaultRenderView) holder.itemView;

        item.bindObject(getItem(position), _handleModuleActions);
        // A new listener is set on every bind, and the position is read from the holder at click
        // time, so a row that moved after binding still reports its current index.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                _itemClickListener.onItemClick(null, item, adapterPosition, getItemId(adapterPosition));
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        _itemClickListener = itemClickListener;
    }

    /**
     * Marks each tile in the grid as on or off screen for the page scroll offset y. It does
     * nothing when there is no grid, the grid has no children, or y equals the last value handled.
     */
    public void onScrollPositionChange(int y) {

        if (_grid == null) {
            return;
        }

        if (_grid.getChildCount() == 0) {
            // nothing to do, grid is empty!
            return;
        }

        if (_lastScroll == y) {
            // prevent unwanted events - scroll position did not change
            return;
        }

        // Cache the position of the grid when scrolled to the top.
        if (y == 0) {
            // The grid's screen Y is captured only at y == 0, so _gridY holds its position with
            // the page at the top. Until a scroll reaches 0, _gridY stays 0.
            int[] location = new int[]{0, 0};
            _grid.getLocationOnScreen(location);
            _gridY = location[1];
        }

        // The visible window is padded by 20% of the screen height. For example, with height 2000,
        // y 500 and _gridY 300: buffer is 400, screenTop = 500 - 400 - 300 = -200, and
        // screenBottom = 2400 + 500 - 300 = 2600. Both are relative to the top of the grid.
        float height = horizonApp.getResources().getDisplayMetrics().heightPixels;
        int buffer = (int) (height * 0.2f);
        int screenTop = y - buffer - Math.max(_gridY, 0);
        // Screen bottom calculation:
        // Top of screen position + (screen height + 20%), relative to the top of the grid
        int screenBottom = (int) (height * 1.2f) + y - Math.max(_gridY, 0);

        // Checks to see if grid is visible. Off screen means that the grid isn't in view,
        // but the off screen rules will still apply since there is a 20% buffer.
        boolean isGridOffScreen = (0 > screenBottom || _grid.getHeight() < screenTop);

        // Loop through each child
        for (int j = 0; j < _grid.getChildCount(); j++) {
            View v = _grid.getChildAt(j);
            if (!(v instanceof DefaultRenderView)) {
                continue;
            }

            DefaultRenderView child = ((DefaultRenderView) v);

            if (isGridOffScreen) {
                // If the grid is off screen we know the child is automatically off screen
                child.setOffScreen();
                continue;
            }

            // The child is on screen when its top lies between the buffered screen top and bottom.
            int childTop = v.getTop();
            if (childTop > screenTop && childTop < screenBottom) {
                child.setOnScreen();
            } else {
                child.setOffScreen();
            }
        }
        // This is stored only after a full pass. An early return leaves the previous value in
        // place, so a later call with that same y is still processed.
        _lastScroll = y;
    }
}
