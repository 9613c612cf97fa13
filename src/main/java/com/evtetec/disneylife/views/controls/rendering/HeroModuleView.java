package com.evtetec.disneylife.views.controls.rendering;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.HeroModuleAdapter;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.controls.pagers.CirclePageIndicator;
import com.evtetec.disneylife.views.controls.pagers.CustomDurationViewPager;

/**
 * Carousel module that shows its items in a pager, lets the neighbouring pages peek in at each
 * side, and moves to the next page every _rotateDelay ms.
 */
public class HeroModuleView extends BaseRenderingModuleView {

	private static final String TAG = HeroModuleView.class.getSimpleName();
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
	
    private HeroModuleAdapter _adapter;
    private CustomDurationViewPager _pager;
    private CirclePageIndicator _indicator;

    private Handler _handler = new Handler();
    /**
     * Time between automatic page changes: 6000 ms. Any page change, including a manual swipe,
     * restarts this full wait.
     */
    private long _rotateDelay = (1000 * 6);

    /**
     * Needed by UI Designer
     * @param context
     */
    public HeroModuleView(Context context) {
        super(context);
    }
    
    /**
     * Needed by UI Designer
     * @param context
     * @param attrs
     */
    public HeroModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needed by UI Designer
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public HeroModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needed by UI Designer
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    @TargetApi(21)
    public HeroModuleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    /**
     * Get the name of this module
     * @see com.evtetec.disneylife.views.controls.rendering.BaseRenderingModuleView#getModuleName()
     */
    @Override
    public String getModuleName() {
        return TAG;
    }

    /**
     * Called when Android view is detached
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the self-reposting rotation chain. Without this, the runnable would keep firing
        // after the view has left the window.
        _handler.removeCallbacks(_rotateRunnable);
        _adapter = null;
        // Relies on onFinishInflate having found the pager. Unlike the other methods, there is no
        // null check here.
        _pager.setAdapter(null);
    }

    /**
     * Called when layout has been inflated and instantiated 
     * @see android.view.View#onFinishInflate()
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        _pager = (CustomDurationViewPager)findViewById(R.id.module_hero_pager);
        _indicator = (CirclePageIndicator)findViewById(R.id.module_hero_indicator);
    }

    /**
     * Called when system orientation changes
     * @see android.widget.RelativeLayout#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // If really yet bound
        if(_pager == null) {
            return;
        }

        setupPageDimensions(newConfig);
        // Keeps the same page selected once the padding and height have been recomputed for the
        // new width.
        _pager.setCurrentItem(_pager.getCurrentItem());
    }
    
    /**
     * Called when the rendering engine calls its bind() method
     * @see com.evtetec.disneylife.views.controls.rendering.BaseRenderingModuleView#onBind()
     */
    @Override
    protected void onBind() {
        super.onBind();
        
        // If no data - hide view
        if(_module.getItems() == null || _module.getItems().size() == 0) {
            hideView();
            return;
        }
        
        // A null config means the width is read from the current display metrics.
        setupPageDimensions(null);
                
        // Get ready to start displaying items
        _adapter = new HeroModuleAdapter(_module, _renderingEngine, _handleModuleActions, getContext());
        _pager.setAdapter(_adapter);
        // Keeps every page instantiated, so rotating never rebuilds a page. All item views stay in
        // memory for as long as the adapter is set.
        _pager.setOffscreenPageLimit(_adapter.getCount());
        _pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            // Covers both swipes and automatic moves. Each selection pushes the next automatic
            // move a full delay away.
            @Override public void onPageSelected(int position) { resetRotateTimer(); }
            @Override public void onPageScrollStateChanged(int state) {  }
        });
        _indicator.setViewPager(_pager);
        // Schedules the first automatic move.
        resetRotateTimer();
    }

    /**
     * Set the size of the hero tiles
     * @param newConfig - the new config if changed, else NULL
     */
    private void setupPageDimensions(Configuration newConfig) {
	    if (_pager == null) {
	         return;
	    }
        
        // Get our screen margin
        int tilePageMargin = (horizonApp.isTablet ? 30 : 12);

        // Get current screen width
        float screenWidthDp = newConfig == null ? getResources().getDisplayMetrics().widthPixels : Math.round( Utils.convertDpToPixel(getContext(), newConfig.screenWidthDp) );

        // The exposed peek area should be 10% of the screen on both side
        int tilePeekMargin = (int)(screenWidthDp * 0.1f);
        
        // Compute the tile width (80% of screen less the peek margin)
        int tileWidth = (int)(screenWidthDp * 0.8f) - tilePeekMargin;
        
        // Fit the tile to the hero aspect ratio
        int tileHeight = (int)(tileWidth / HeroItemView.HERO_ASPECT_RATIO);
        
        // Set the pager size
        ViewGroup.LayoutParams params = _pager.getLayoutParams();
        // Leaves room below the tile for the extra grid space taken from resources.
        params.height = tileHeight + (int)getResources().getDimension(R.dimen.module_grid_extra);
        _pager.setLayoutParams(params);
        
        // Define the space in between each page
        _pager.setPageMargin(tilePageMargin);

        // Set the full used width of the pager
        _pager.setPadding(tilePeekMargin, 0, tilePeekMargin, 0);
    }

    /**
     * Reset the timer that scrolls the pager
     */
    private void resetRotateTimer() {
        // Removing before posting leaves a single pending rotation, so calling this repeatedly
        // only pushes the next move back.
        _handler.removeCallbacks(_rotateRunnable);
        _handler.postDelayed(_rotateRunnable, _rotateDelay);
    }
    
    /**
     * Reposts itself after each move. The chain stops only when its callbacks are removed or when
     * it finds the pager or adapter null, because it does not repost in that case.
     */
    Runnable _rotateRunnable = new Runnable() {
        public void run() {
        	// If pager not yet bound...
        	if(_pager == null) {
        	    return;
        	}
            // If no data bound
            if(_adapter == null) {
                return;
            }
        	// Set default duration
        	_pager.setScrollDurationFactor(4);
        	 // Change to the next page
            int pageIndex = (_pager.getCurrentItem() + 1) % _adapter.getCount();
            _pager.setCurrentItem(pageIndex, true);
            // If the page changed, onPageSelected has already posted a run, so two can be pending
            // here. The next removeCallbacks clears both.
            _handler.postDelayed(_rotateRunnable, _rotateDelay);
        }
    };
}
