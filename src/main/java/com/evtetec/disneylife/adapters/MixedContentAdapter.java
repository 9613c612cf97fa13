/*
 * List adapter that renders items as tile_mixed_content tiles, with flag and progress switches
 * that apply to every row. Both switches are pushed into each view on every getView call, so a
 * change made through a setter shows the next time the rows are drawn.
 */
package com.evtetec.disneylife.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.views.controls.rendering.MixedContentItemView;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;

import java.util.List;

public class MixedContentAdapter extends BaseAdapter {

    private List<BaseItemModel> _items;
    private RenderingEngine _renderingEngine;
    private boolean _showProgress;
    private boolean _showFlag;

    public MixedContentAdapter(List<BaseItemModel> items, RenderingEngine renderingEngine) {
        _items = items;
        _renderingEngine = renderingEngine;
        // Both the progress and the flag display are on unless a setter turns them off.
        _showProgress = true;
        _showFlag = true;
    }

    public void setShowProgress(boolean showProgress) {
        _showProgress = showProgress;
    }

    public void setShowFlag(boolean showFlag) {
        _showFlag = showFlag;
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public BaseItemModel getItem(int i) {
        return _items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they do not stay with an item if the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BaseItemModel model = getItem(i);

        MixedContentItemView v;
        // Only a MixedContentItemView is reused; any other recycled view is replaced by a new
        // tile.
        if (view == null || !(view instanceof MixedContentItemView))
            v = (MixedContentItemView) _renderingEngine.createTileView(R.layout.tile_mixed_content, viewGroup);
        else
            v = (MixedContentItemView) view;

        // These settings are applied on every call, because a setter may have changed them since
        // this view was last bound.
        v.setShowFlag(_showFlag);
        v.setShowProgress(_showProgress);
        v.setResizeTileWidth(true);

        // The item is bound without an action handler.
        v.bindObject(model, null);

        return v;
    }
}
