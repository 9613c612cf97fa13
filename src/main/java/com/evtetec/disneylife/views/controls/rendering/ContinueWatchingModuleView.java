/*
 * Shows a row of the active profile's recently watched items, fetched over HTTP when the module is
 * bound. onFinishInflate caches the grid, title and progress views. onBind starts the progress
 * overlay and requests recent activity, filtered by the module's content types and limit. The
 * success path stores the items on the module, then either hides the row or builds the grid
 * adapter, while a failure or a missing profile hides the row and stops the overlay. Tapping a
 * tile hands its item to the module action handler for playback and records an analytics event.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.MixedContentAdapter;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.controls.ProgressIndicator;
import com.evtetec.disneylife.views.controls.grids.TwoWayAdapterView;
import com.evtetec.disneylife.views.controls.grids.TwoWayGridView;
import com.evtetec.horizonhttp.datamodel.RecentActivityResponseModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.List;

public class ContinueWatchingModuleView extends BaseRenderingModuleView implements TwoWayAdapterView.OnItemClickListener
{
	private static final String TAG = ContinueWatchingModuleView.class.getSimpleName();

	private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

	protected TwoWayGridView _gridView;

	private MixedContentAdapter _adapter;
	private TextView _titleView;
	private ProgressIndicator _progressIndicator;

	public ContinueWatchingModuleView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{
		super(context, attrs, defStyle, defStyleRes);
	}

	public ContinueWatchingModuleView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ContinueWatchingModuleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ContinueWatchingModuleView(Context context)
	{
		super(context);
	}

	@Override
	public String getModuleName()
	{
		return TAG;
	}

	@Override
	protected void onBind()
	{
		super.onBind();

		_progressIndicator.setTransparentProgressBackground(true);
		_progressIndicator.start();

		StringBuilder sb = new StringBuilder();

		for (String contentType : _module.getContentTypes())
		{
			sb.append(contentType);
			sb.append(",");
		}

		// Cuts the trailing comma the loop leaves behind, so the types Movie and Series become
		// "Movie,Series".
		String contentTypes = sb.substring(0, sb.length() - 1);

		ProfileModel activeProfile = authManager.getActiveProfile();
		// The overlay is already running at this point, so the early exit goes through removeView,
		// which stops it as well as hiding the row.
		if (activeProfile == null || activeProfile.getId() == null)
		{
			// no usable profile: nothing to show
			removeView();
			return;
		}

		horizonApp.getHttpClient().getRecentActivity(activeProfile.getId(), _module.getLimit(), contentTypes, null,
				new Response.Listener<RecentActivityResponseModel>()
				{
					@Override
					public void onResponse(RecentActivityResponseModel response)
					{
						Log.d(TAG, "Success RecentActivity");
						if (response != null && response.getItems() != null)
						{
							// A null response or item list keeps whatever items the module already
							// held, and setupItems then decides from those.
							_module.setItems(response.getItems());
						}
						setupItems();
						_progressIndicator.stop();
					}
				},
				new Response.Listener<HorizonHttpError>()
				{
					@Override
					public void onResponse(HorizonHttpError error)
					{
						Log.d(TAG, "Failed to receive RecentActivity Content, error: " + error);
						if (error != null && error.getError() != null)
						{
							Log.e(TAG, "getRecentActivity error", error.getError());
						}
						removeView();
					}
				}
		);

	}

	private void removeView()
	{
		hideView();
		_progressIndicator.stop();
	}

	private void setupItems()
	{
		if (_module.getItems() == null || _module.getItems().size() == 0)
		{
			// Missing or empty items hide the whole row, and the title is set only when there is
			// something to show.
			hideView();
		}
		else
		{
			_titleView.setText(_module.getName());
			setupAdapter(_module.getItems(), _renderingEngine);
		}
	}

	protected void setupAdapter(List<BaseItemModel> data, RenderingEngine renderingEngine)
	{
		_adapter = new MixedContentAdapter(data, renderingEngine);
		_gridView.setAdapter(_adapter);
		// The click listener is attached together with the adapter, so a row whose request failed
		// or returned nothing never receives tile clicks.
		_gridView.setOnItemClickListener(this);
	}

	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();

		_gridView = (TwoWayGridView) findViewById(R.id.module_grid);
		_titleView = (TextView) findViewById(R.id.module_title);
		// onBind, setupItems and removeView use these fields without null checks, so binding
		// depends on this lookup having run and on the layout containing all three ids.
		_progressIndicator = (ProgressIndicator) findViewById(R.id.module_progress_overlay);
	}

	@Override
	public void onItemClick(TwoWayAdapterView<?> adapterview, View view, int position, long id)
	{
		if (_adapter == null) { return; }

		// The same position indexes both the playback call and the analytics event, so both see
		// the tile that was tapped.
		_handleModuleActions.onPlay(_adapter.getItem(position), position, _module, true);
		this.horizonApp.getAnalyticsManager().trackSliderItemAction(_adapter.getItem(position), position, _module);

	}

}
