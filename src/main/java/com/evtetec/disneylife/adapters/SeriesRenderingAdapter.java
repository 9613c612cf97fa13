/*
 * Feeds a RecyclerView with one FavouriteShowItem per episode. Each holder gets a freshly built
 * item view, which binding then fills from the matching list entry together with the shared action
 * handler.
 */
package com.evtetec.disneylife.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.views.controls.FavouriteShowItem;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;

import java.util.ArrayList;
import java.util.List;

public class SeriesRenderingAdapter extends RecyclerView.Adapter {
	private Context _context;
	private List<BaseItemModel> _items;
	private IHandleModuleActions _handleModuleActions;


	/**
	 * Holds the row view only; binding reads it back through itemView.
	 */
	public class ShowViewHolder extends RecyclerView.ViewHolder {
		public ShowViewHolder(View showItem) {
			super(showItem);
		}
	}

	public SeriesRenderingAdapter(Context context, List<BaseItemModel> items, IHandleModuleActions handleModuleActions) {
		_context = context;
		_items = items;
		_handleModuleActions = handleModuleActions;
	}

	/**
	 * Swaps in the given list by reference, not as a copy, and redraws every row.
	 */
	public void setItems(ArrayList<BaseItemModel> episodes) {
		_items = episodes;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return _items.size();
	}

	/**
	 * Every entry must be an EpisodeItemModel, or the cast throws ClassCastException when that row
	 * is bound.
	 */
	public EpisodeItemModel getItem(int i) {
		return (EpisodeItemModel) _items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		FavouriteShowItem showItem = new FavouriteShowItem(_context);
		return new ShowViewHolder(showItem);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		FavouriteShowItem showItem = (FavouriteShowItem) viewHolder.itemView;
		showItem.init(getItem(position), _handleModuleActions, true);
	}
}
