/*
 * Abstract base for module views. init stores the module, rendering engine and action handler, and
 * attaching to a window triggers onBind, so init has to run before the view is attached. onBind
 * hides the view when there is no module or no active profile; otherwise it logs under the
 * subclass's module name, and subclasses add to it. Detaching clears the action handler, so a view
 * that is attached again needs init again to get a handler back.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.toolbox.ImageLoader;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;

import java.util.ArrayList;

public abstract class BaseRenderingModuleView extends FrameLayout {

	protected BaseModuleModel _module;
	protected RenderingEngine _renderingEngine;
	protected boolean _inflateFinished = false;
	protected ImageLoader _imageLoader;
	protected IHandleModuleActions _handleModuleActions;
	protected HorizonAppBase horizonApp = HorizonAppBase.getInstance();
	protected AuthManager authManager = horizonApp.getAuthManager();

	private static final String TAG = BaseRenderingModuleView.class.getSimpleName();

	public BaseRenderingModuleView(Context context) {
		super(context);
		initView();
	}

	public BaseRenderingModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BaseRenderingModuleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public BaseRenderingModuleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	private void initView() {
		if (!isInEditMode()) {
			_imageLoader = horizonApp.getImageLoader();
		}

		// Called by hand, as in the item view base, so _inflateFinished is set even for views
		// built in code. Subclass overrides run before their own field initialisers.
		onFinishInflate();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		_inflateFinished = true;
	}

	/**
	 * Final, so every subclass receives its data through these same three fields.
	 */
	public final void init(BaseModuleModel module, RenderingEngine engine, IHandleModuleActions handleModuleActions) {
		_module = module;
		_renderingEngine = engine;
		_handleModuleActions = handleModuleActions;
	}

	protected void onBind() {
		// Both the module and an active profile are required. hideView only sets GONE, and nothing
		// in this class makes the view visible again.
		if (_module == null || authManager.getActiveProfile() == null) {
			hideView();
			return;
		}

		Log.i(getModuleName(), "onBind()");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	public void onScrollPositionChange(int verticalIndex) {

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// onBind runs on every attach, so a view that is detached and attached again binds again.
		onBind();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		_handleModuleActions = null;

	}

	public abstract String getModuleName();

	protected void hideView() {
		this.setVisibility(View.GONE);
	}

	/**
	 * Changes the given items in place and returns the same list, so callers can pass the result
	 * straight to setItems.
	 */
	protected ArrayList<BaseItemModel> setSourceTypeForItems(ArrayList<BaseItemModel> items, String sourceType) {
		for (BaseItemModel item : items) {
			item.setSourceType(sourceType);
		}

		return items;
	}
}
