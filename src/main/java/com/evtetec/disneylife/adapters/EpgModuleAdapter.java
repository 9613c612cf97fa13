/*
 * List adapter that renders EPG items as tile_epg tiles created by the rendering engine, reusing a
 * recycled view only when it is already an EpgItemView.
 */
package com.evtetec.disneylife.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.views.controls.rendering.EpgItemView;
import com.evtetec.horizonhttp.datamodel.items.EpgItemModel;

import java.util.List;

public class EpgModuleAdapter extends BaseAdapter {

    private List<EpgItemModel> _items;
    RenderingEngine _renderingEngine;

    public EpgModuleAdapter(List<EpgItemModel> items, RenderingEngine renderingEngine) {
        _items = items;
        _renderingEngine = renderingEngine;
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public EpgItemModel getItem(int i) {
        return _items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are the positions themselves, so they do not stay with an item if the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        EpgItemModel model = getItem(i);

        EpgItemView v;
        // A null view also fails the instanceof test; the explicit check only makes the null case
        // obvious.
        if (view == null || !(view instanceof EpgItemView))
            v = (EpgItemView) _renderingEngine.createTileView(R.layout.tile_epg, viewGroup);
        else
            v = (EpgItemView) view;

        // The position is passed to setItemTitle, and the model is bound without an action
        // handler.
        v.setItemTitle(i);
        v.bindObject(model, null);

        return v;
    }
}
