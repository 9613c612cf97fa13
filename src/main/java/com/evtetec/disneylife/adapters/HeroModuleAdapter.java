/*
 * Pager adapter that shows each item of a module as a tile_hero page. Pages are created on demand,
 * added to the container, and removed again when the pager destroys them. Each page view also
 * serves as its own key object. A click on a page reports the item, its position and the module to
 * the module action handler.
 */
package com.evtetec.disneylife.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.views.controls.rendering.HeroItemView;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;

import java.util.List;

public class HeroModuleAdapter extends PagerAdapter {
    private BaseModuleModel _module;
    private List<BaseItemModel> _items;
    private RenderingEngine _renderingEngine;
    private IHandleModuleActions _handleModuleActions;

    public HeroModuleAdapter(BaseModuleModel module, RenderingEngine renderingEngine, IHandleModuleActions handleModuleActions, Context context) {
        _module = module;
        // The item list is read once from the module at construction.
        _items = _module.getItems();
        _renderingEngine = renderingEngine;
        _handleModuleActions = handleModuleActions;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final BaseItemModel item = _items.get(position);

        HeroItemView v;
        v = (HeroItemView) _renderingEngine.createTileView(R.layout.tile_hero, container);
        v.bindObject(item, _handleModuleActions);
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler is checked at click time, so pages still render and stay clickable
                // without one.
                if (_handleModuleActions != null)
                    selectItem(item, position, view);
            }
        });

        // The page must be added to the container here, because ViewPager expects instantiateItem
        // to attach the view it returns.
        container.addView(v);

        return v;
    }

    private void selectItem(BaseItemModel item, int position, View view) {
        _handleModuleActions.onView(item, position, _module);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Any exception thrown while removing the page is ignored.
        try {
            container.removeView((View) object);
        } catch (Exception e) {

        }
    }

    @Override
    public int getCount() {
        // A module with no item list gives zero pages.
        if (_items == null) return 0;
        return _items.size();
    }

}
