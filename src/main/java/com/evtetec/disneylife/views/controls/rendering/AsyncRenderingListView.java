package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.Response;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.analytics.CTOManager;
import com.evtetec.disneylife.views.controls.ProgressIndicator;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.ArrayList;

public class AsyncRenderingListView extends BaseRenderingListView {
	private static final String TAG = AsyncRenderingListView.class.getSimpleName();

	private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

	private ProgressIndicator _progressIndicator;

	public AsyncRenderingListView(Context context) {
		super(context);
	}

	public AsyncRenderingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncRenderingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AsyncRenderingListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onBind() {
		// Check if module has Items or AsyncData
		if (_module == null || _module.getItems() == null) {
			hideView();
			return;
		} else if (_module.getItems().size() != 0) {
			// Module has items already, call super onBind
			super.onBind();
			return;
		} else if (_module.getAsyncData() == null) {
			// Module does not have Items or AsyncData
			hideView();
			return;
		}

		// Show progress indicator
		_progressIndicator.setTransparentProgressBackground(true);
		_progressIndicator.start();

		// From here the module has an empty item list and async data, so the items are loaded from
		// the callback path.
		String callbackPath = _module.getAsyncData().getCallbackPath();

		// The request body is changed in place before sending, so every request from this view
		// asks for the popular recommendation type.
		_module.getAsyncData().getCallbackBody().setRecommendationType("popular");

		Response.Listener<ArrayList<BaseItemModel>> listener = new Response.Listener<ArrayList<BaseItemModel>>() {
			@Override
			public void onResponse(ArrayList<BaseItemModel> items) {
				if (items.isEmpty()) {
					_module.setItems(_module.getAsyncData().getFallbackItems());
				} else {
					// Every returned item gets one source type, derived from the first item's
					// source type and the async data's type.
					String sourceType = CTOManager.getInstance().getSourceTypeFromRecommendationType(items.get(0).getSourceType(),
							_module.getAsyncData().getType());
					_module.setItems(setSourceTypeForItems(items, sourceType));
				}

				// The base binding runs only after setItems, so the grid adapter is built from the
				// loaded items. AsyncRenderingListView.super reaches the parent's onBind, not this
				// override, which would start another request.
				AsyncRenderingListView.super.onBind();
				_progressIndicator.stop();
			}
		};

		Response.Listener<HorizonHttpError> errorListener = new Response.Listener<HorizonHttpError>() {
			@Override
			public void onResponse(HorizonHttpError error) {
				// Errors fall back to the same fallback items as an empty response, so the grid
				// still gets bound.
				_module.setItems(_module.getAsyncData().getFallbackItems());
				AsyncRenderingListView.super.onBind();

				_progressIndicator.stop();
			}
		};

		horizonApp.getHttpClient().getAsyncData(callbackPath, _module.getAsyncData().getCallbackBody(), listener, errorListener);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		// The overlay must be in the inflated layout, since onBind starts it before any request.
		_progressIndicator = (ProgressIndicator) findViewById(R.id.module_progress_overlay);
	}
}
