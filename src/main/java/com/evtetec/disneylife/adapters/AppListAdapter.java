/*
 * Supplies pages to a ViewPager from a list of item models. Each page is a new AppItemView built
 * for the item at that position with the shared redeemed flag. The view is added to the pager
 * container, returned as the page key, and removed from the container when the pager discards it.
 */
package com.evtetec.disneylife.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.views.controls.rendering.AppItemView;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;

import java.util.List;

/**
 * Pager adapter that shows one app item view per page.
 */

public class AppListAdapter extends PagerAdapter {
  private List<BaseItemModel> _items;
  private boolean _hasRedeemed = false;
  private Context context;

  public AppListAdapter(Context context, List<BaseItemModel> items, boolean hasRedeemed) {
    _items = items;
    _hasRedeemed = hasRedeemed;
    this.context = context;
  }

  @Override
  public int getCount() {
    return _items.size();
  }

  public BaseItemModel getItem(int position) {
    return _items.get(position);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // The page key returned by instantiateItem is the view itself, so identity comparison matches
    // a page to its view.
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup collection, int position) {
    BaseItemModel item = getItem(position);
    AppItemView view = new AppItemView(context, item, _hasRedeemed);
    collection.addView(view);
    return view;
  }

  @Override public void destroyItem(ViewGroup collection, int position, Object o) {
    try {
      View view = (View) o;
      collection.removeView(view);
    } catch (Exception e) {

    }
  }
}
