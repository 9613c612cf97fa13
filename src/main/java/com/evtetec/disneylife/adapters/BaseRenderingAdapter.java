/*
 * Renders a list of item models as default tiles in a list-style widget, creating tiles from the
 * rendering engine's default tile layout or reusing recycled ones. Width, height and the flag and
 * resize options are held in fields set by the setters. They are pushed onto every tile in getView
 * before the item is bound, so a setter change reaches a tile the next time it is bound.
 */
package com.evtetec.disneylife.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.views.controls.rendering.DefaultRenderView;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;

import java.util.List;

/**
 * This adapter is used to render all items, using existing rendering engine.
 */

public class BaseRenderingAdapter extends BaseAdapter {

    private List<BaseItemModel> _items = null;
    private RenderingEngine _renderingEngine = null;
    /**
     * Width and height stay 0 until setItemWidth and setItemHeight are called; both are handed to
     * each tile together with the fixed-width option.
     */
    private int _itemWidth = 0;
    private int _itemHeight = 0;
    private boolean _showFlag = false;
    private boolean _resizeTileWidth = false;
    private boolean _fixedWidth = false;

    public BaseRenderingAdapter(List<BaseItemModel> items, RenderingEngine renderingEngineinPar) {
        _items = items;
        _renderingEngine = renderingEngineinPar;
    }

    public void setItemWidth(int itemWidth) {
        _itemWidth = itemWidth;
    }

    public void setItemHeight(int itemHeightinPar) {
        _itemHeight = itemHeightinPar;
    }

    public void setShowFlag(boolean showFlag) {
        _showFlag = showFlag;
    }

    public void setResizeTileWidth(boolean resizeTileWidth) {
        _resizeTileWidth = resizeTileWidth;
    }

    public void setFixedWidth(boolean fixedWidth)
    {
        _fixedWidth = fixedWidth;
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public BaseItemModel getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseItemModel item = getItem(position);
        DefaultRenderView rv;

        if (convertView != null && convertView instanceof DefaultRenderView) {
            rv = (DefaultRenderView) convertView;
        } else {
            rv = (DefaultRenderView) _renderingEngine.createTileView(R.layout.tile_default, parent);
        }

        // Options are applied on every call, not only when a tile is created, so a recycled tile
        // picks up any setter change made since it was last bound.
        rv.setShowFlag(_showFlag);
        rv.setResizeTileWidth(_resizeTileWidth);
        rv.setFixedWidth(_fixedWidth, _itemWidth, _itemHeight);
        rv.bindObject(item, null);

        return rv;
    }
}
