/*
 * A module view that shows the module title and its items in a TwoWayGridView. onBind sets the
 * title and sizes the grid height for the module's content type. It then builds a
 * BaseRenderingAdapter with the rendering engine unless setupAdapterOnBind returns false. Item
 * clicks go to _handleModuleActions together with the position and the module.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.BaseRenderingAdapter;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.views.controls.grids.TwoWayAdapterView;
import com.evtetec.disneylife.views.controls.grids.TwoWayGridView;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;

import java.util.List;

public class BaseRenderingListView extends BaseRenderingModuleView implements TwoWayAdapterView.OnItemClickListener {
	private static final String TAG = BaseRenderingListView.class.getSimpleName();

	protected TwoWayGridView _gridView;

	private TextView _titleView;

	private BaseRenderingAdapter _adapter;

	public BaseRenderingListView(Context context) {
		super(context);
	}

	public BaseRenderingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseRenderingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseRenderingListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public String getModuleName() {
		return TAG;
	}

	@Override
	protected void onBind() {
		super.onBind();

		_titleView.setText(_module.getName());

		// Mixed modules have no single tile type, so the grid is sized as if it held movies; other
		// types use their own height. Either way module_grid_extra is added, so a 300 px tile
		// height plus 20 px extra gives a 320 px grid.
		if (_module.getModuleContentType() != ModuleContentType.Mixed) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _gridView.getLayoutParams();
			params.height = RenderingHelper.getHeightForType(getContext(), _module.getModuleContentType(), true)
					+ ((int) getResources().getDimension(R.dimen.module_grid_extra));
			_gridView.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _gridView.getLayoutParams();
			params.height = RenderingHelper.getHeightForType(getContext(), ModuleContentType.Movie, true)
					+ ((int) getResources().getDimension(R.dimen.module_grid_extra));
			_gridView.setLayoutParams(params);
		}

		if (setupAdapterOnBind()) {
			setupAdapter(_module.getItems(), _renderingEngine);
		}
	}

	protected void setupAdapter(List<BaseItemModel> items, RenderingEngine engine) {
		_adapter = new BaseRenderingAdapter(items, engine);
		_adapter.setResizeTileWidth(true);
		_gridView.setAdapter(_adapter);
		_gridView.setOnItemClickListener(this);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		_gridView = (TwoWayGridView) findViewById(R.id.module_grid);
		_titleView = (TextView) findViewById(R.id.module_title);
	}

	@Override
	public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
		// Clicks that arrive before any adapter is set are ignored.
		if (_adapter == null) {
			return;
		}

		_handleModuleActions.onView(_adapter.getItem(position), position, _module);
	}

	/**
	 * Hook for subclasses that build the adapter themselves. Returning false leaves the grid
	 * without an adapter after onBind.
	 */
	protected boolean setupAdapterOnBind() {
		return true;
	}
}
