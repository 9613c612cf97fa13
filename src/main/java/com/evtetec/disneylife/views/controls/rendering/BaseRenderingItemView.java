/*
 * A FrameLayout base for item tiles. It holds sizing and flag settings for subclasses and attaches
 * the bounce selector animation. Each constructor stores the context and calls initView. initView
 * gets the app image loader outside edit mode, calls onFinishInflate directly so that
 * _inflateFinished is true right after construction, and then applies the animator. bindObject has
 * an empty body at this level.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.volley.toolbox.ImageLoader;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.rendering.RenderingHelper;

public class BaseRenderingItemView extends FrameLayout {

	/**
	 * _itemWidth and _itemHeight are filled through setFixedWidth.
	 */
	protected int _itemWidth;
	protected int _itemHeight;
	protected boolean _inflateFinished = false;
	protected boolean _showFlag = false;
	protected boolean _resizeTileWidth = false;

	protected boolean _fixedWidth = false;
	/**
	 * Null in the layout editor, because initView skips the lookup when isInEditMode is true.
	 */
	protected ImageLoader _imageLoader;
	protected HorizonAppBase horizonApp = HorizonAppBase.getInstance();
	private Context _context;

	public BaseRenderingItemView(Context context) {
		super(context);
		_context = context;
		initView();
	}

	public BaseRenderingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		initView();
	}

	public BaseRenderingItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BaseRenderingItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		_context = context;
		initView();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	private void initView() {
		if (!isInEditMode()) {
			_imageLoader = horizonApp.getImageLoader();
		}

		// Called by hand because a view built in code is not inflated, so the framework would not
		// call it. Subclass overrides therefore run inside this super constructor, before the
		// subclass's own field initialisers.
		onFinishInflate();
		RenderingHelper.setAnimatedItemSelector(_context, this, R.animator.item_bounce_selector);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		_inflateFinished = true;
	}

	public void bindObject(Object item, IHandleModuleActions _handleModuleActions) {

	}

	public void setShowFlag(boolean hasIt) {
		this._showFlag = hasIt;
	}

	public void setResizeTileWidth(boolean value) {
		_resizeTileWidth = value;
	}

	/**
	 * value switches fixed sizing on or off, and the width and height are stored either way.
	 */
	public void setFixedWidth(boolean value, int width, int height) {
		_fixedWidth = value;
		_itemWidth = width;
		_itemHeight = height;
	}
}
