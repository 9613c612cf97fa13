/*
 * A card shown when playback ends: it lists the module's items in a grid, opens expanded on attach
 * and, unless auto-play was blocked, counts down and then plays the first item. onAttachedToWindow
 * wires the buttons, gesture detector and adapter, then calls initialExpand and startCountdown.
 * expand and collapse swap the main panel and the expand button through two chained animations,
 * and _animating makes them ignore calls until the second animation ends. Every state change goes
 * through changeState, which reports it to the EndCardListener. On detach the timer is cancelled,
 * NOT_SHOWING is reported and the listener is dropped.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.MixedContentAdapter;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.views.controls.grids.TwoWayAdapterView;
import com.evtetec.disneylife.views.controls.grids.TwoWayGridView;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.modules.EndCardListModuleModel;

public class EndCardView extends BaseRenderingModuleView implements TwoWayAdapterView.OnItemClickListener {
    private static final String TAG = "EndCardView";

    public String getModuleName() {
        return TAG;
    }
    private static final long COUNTDOWN_STEP_MILLIS = 1000L;
    /**
     * Counted down in 1000 ms steps; updateCounter truncates to whole seconds, so the start shows
     * 10 (10999 / 1000).
     */
    private static final long COUNTDOWN_TIME_MILLIS = 10999L;
    /**
     * Threshold for onFling's vertical velocity, which Android gives in pixels per second; a fling
     * must be faster than this in either direction to count.
     */
    private static final float END_CARD_SWIPE_VELOCITY = 500.0F;

    private static final String EXPAND_ARROW_ICON_KEY = "hrzn_icon_ui_arrow_up";
    private static final String HIDE_ARROW_ICON_KEY = "hrzn_icon_ui_arrow_down";

    public enum EndCardState {
        NOT_SHOWING,
        EXPANDED,
        COLLAPSED,
        PLAYING_NEXT
    }

    public interface EndCardListener {
        void onStateChange(EndCardState state);
    }

    private CountDownTimer _timer;

    private LinearLayout _mainView;

    /**
     * Only read in onAttachedToWindow, so blockAutoPlay must be called before the view is attached
     * to have any effect.
     */
    private boolean _blockAutoPlay;
    private TwoWayGridView _gridView;
    private TextView _upNextText;
    private TextView _upNextCounter;
    private LinearLayout _hideButton;
    private LinearLayout _expandButton;
    private TextView _hideText;
    private TextView _expandText;

    private String _currentCoreId;

    private String _currentName;

    private MixedContentAdapter _adapter;
    /**
     * True from the start of expand or collapse until the second chained animation ends; both
     * methods do nothing while it is set.
     */
    private boolean _animating;
    /**
     * Set only by expandAndLeaveExpanded and never cleared here; while it is true, collapse
     * refuses to run, whether it comes from the hide button or a fling.
     */
    private boolean _leaveExpanded;
    private NetworkImageView _hideArrow;
    private NetworkImageView _expandArrow;

    private EndCardState _state = EndCardState.NOT_SHOWING;
    private GestureDetectorCompat gestureDetector;
    private EndCardListener _handleEndCardActions;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    private Context _context;

    public EndCardView(Context context) {
        super(context);
        _context = context;
    }

    public EndCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    public EndCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
    }

    public EndCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _context = context;
    }

    public void setEndCardListener(EndCardListener endCardListener) {
        _handleEndCardActions = endCardListener;
    }

    /**
     * Maps vertical flings to the card: positive velocityY (downward) collapses, negative (upward)
     * expands. For example, 800 collapses, -800 expands and -300 does nothing and returns false.
     */
    private class EndCardOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            boolean result = false;
            if (velocityY > END_CARD_SWIPE_VELOCITY) {
                collapse();
                result = true;
            } else if (velocityY < -END_CARD_SWIPE_VELOCITY) {
                expand();
                result = true;
            }

            return result;
        }
    }

    @Override
    public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
        // The adapter stays null when onAttachedToWindow returned early for an empty item list.
        if (_adapter == null) {
            return;
        }

        play(position, false);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        _mainView = (LinearLayout) findViewById(R.id.main_view);
        _gridView = (TwoWayGridView) findViewById(R.id.grid_view);
        _upNextText = (TextView) findViewById(R.id.up_next_text);
        _upNextCounter = (TextView) findViewById(R.id.up_next_countdown);
        _hideButton = (LinearLayout) findViewById(R.id.hide_button);
        _hideText = (TextView) findViewById(R.id.hide_text);
        _hideArrow = (NetworkImageView) findViewById(R.id.hide_arrow);
        _expandButton = (LinearLayout) findViewById(R.id.expand_button);
        _expandText = (TextView) findViewById(R.id.expand_text);
        _expandArrow = (NetworkImageView) findViewById(R.id.expand_arrow);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With no items the view is hidden and nothing else is set up, so the adapter, gesture
        // detector and timer all stay null.
        if (_module.getItems() == null || (_module.getItems().size() == 0)) {
            hideView();
            return;
        }

        ImageLoader imageLoader = horizonApp.getImageLoader();

        _hideArrow.setImageUrl(ImageAPIHelper.resizeIconUrlFromKey(HIDE_ARROW_ICON_KEY), imageLoader);
        _expandArrow.setImageUrl(ImageAPIHelper.resizeIconUrlFromKey(EXPAND_ARROW_ICON_KEY), imageLoader);

        // Hiding collapses the card and records the hide against the first item in the grid, the
        // one the countdown would play.
        _hideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
                if (_adapter != null) {
                    BaseItemModel media = _adapter.getItem(0);
                    if (media != null) {
                        horizonApp.getAnalyticsManager().trackEndCardHide(media);
                    }
                }

            }
        });

        _expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expand();
            }
        });
        // An empty localized string keeps whatever text the layout already has.
        String str = MessageHelper.getLocalizedString("end_card_list_hide");
        if (!str.isEmpty()) {
            _hideText.setText(str);
        }

        str = MessageHelper.getLocalizedString("end_card_list_whats_up_next");
        if (!str.isEmpty()) {
            _expandText.setText(str);
        }

        // Assumes the bound module is an EndCardListModuleModel; any other type throws
        // ClassCastException here.
        String nameSecondary = ((EndCardListModuleModel) _module).getNameSecondary();
        _upNextText.setText(nameSecondary);

        gestureDetector = new GestureDetectorCompat(getContext(), new EndCardOnGestureListener());

        setupAdapter();

        // Expands before the countdown starts, so the card is visible while the counter runs.
        initialExpand();

        if (!_blockAutoPlay) {
            startCountdown();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer before the state changes, so a pending countdown cannot play an item
        // once the view is gone.
        cancelCountdown();

        changeState(EndCardState.NOT_SHOWING);

        // Cleared only after NOT_SHOWING has been sent, so the listener still receives that final
        // state.
        _handleEndCardActions = null;
    }

    public void blockAutoPlay() {
        _blockAutoPlay = true;
    }

    /**
     * Both values are stored only when both are non-null; otherwise the previous pair is kept.
     * expand logs its analytics only when both are set.
     */
    public void setCurrentlyPlayingContent(String coreId, String name) {
        if ((coreId != null) && (name != null)) {
            _currentCoreId = coreId;
            _currentName = name;
        }
    }

    /**
     * Hides the hide button and sets _leaveExpanded, so the card cannot collapse afterwards by
     * button or fling.
     */
    public void expandAndLeaveExpanded() {
        _leaveExpanded = true;
        _hideButton.setVisibility(View.INVISIBLE);
        expand();
    }

    /**
     * The state becomes EXPANDED before the animations run: the expand button slides out first,
     * then the main panel slides in. A repeat call while already expanded or animating is ignored.
     */
    public void expand() {
        if (_state != EndCardState.EXPANDED && !_animating) {
            _animating = true;
            _mainView.setVisibility(View.VISIBLE);
            changeState(EndCardState.EXPANDED);
            RenderingHelper.animateItem(getContext(), _expandButton, R.animator.end_card_expand_button_slide_out, new RenderingHelper.ItemAnimationEndListener() {
                public void onItemAnimationEnd() {
                    RenderingHelper.animateItem(getContext(), _mainView, R.animator.end_card_main_view_slide_in, new RenderingHelper.ItemAnimationEndListener() {
                        @Override
                        public void onItemAnimationEnd() {
                            _animating = false;
                        }
                    });
                }
            });

            // Log analytics
            if ((_currentCoreId != null) && (_currentName != null)) {
                horizonApp.getAnalyticsManager().trackEndCardViewAction(_currentCoreId, _currentName);
            }
        }
    }

    /**
     * The main panel slides out and is set to GONE, then the expand button slides in. Collapsing
     * also cancels the countdown, so auto-play stops for good.
     */
    public void collapse() {
        if (_state != EndCardState.COLLAPSED && !_leaveExpanded && !_animating) {
            _animating = true;
            changeState(EndCardState.COLLAPSED);
            RenderingHelper.animateItem(getContext(), _mainView, R.animator.end_card_main_view_slide_out, new RenderingHelper.ItemAnimationEndListener() {
                @Override
                public void onItemAnimationEnd() {
                    _mainView.setVisibility(View.GONE);
                    RenderingHelper.animateItem(getContext(), _expandButton, R.animator.end_card_expand_button_slide_in, new RenderingHelper.ItemAnimationEndListener() {
                        @Override
                        public void onItemAnimationEnd() {
                            _animating = false;
                        }
                    });
                }
            });
            cancelCountdown();
        }
    }

    /**
     * Blanks the counter if a timer exists and removes the grid's touch listener. After the first
     * touch the grid no longer triggers this call, and a later cancel on a stopped timer does
     * nothing harmful.
     */
    public void cancelCountdown() {
        if (_timer != null) {
            _timer.cancel();
            updateCounter(0);
        }
        _gridView.setOnTouchListener(null);
    }

    public boolean handleTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }

    /**
     * Sets EXPANDED directly, without the _animating guard, and hides the expand button through
     * alpha rather than visibility.
     */
    private void initialExpand() {
        changeState(EndCardState.EXPANDED);
        RenderingHelper.animateItem(getContext(), _mainView, R.animator.end_card_main_view_slide_in);
        _expandButton.setAlpha(0);
    }

    private void changeState(EndCardState newState) {
        _state = newState;
        if (_handleEndCardActions != null) {
            _handleEndCardActions.onStateChange(_state);
        }
    }

    /**
     * Does nothing, not even the PLAYING_NEXT notice, when there is no module action handler.
     * PLAYING_NEXT goes straight to the listener without changing _state. The countdown passes
     * position 0 with fromCountdown true, while a tap passes the tapped position with false.
     */
    private void play(int position, boolean fromCountdown) {
        if (_handleModuleActions == null) {
            return;
        }

        if (_handleEndCardActions != null) {
            _handleEndCardActions.onStateChange(EndCardState.PLAYING_NEXT);
        }

        BaseItemModel item = _adapter.getItem(position);
        _handleModuleActions.onPlay(item, position, _module, true);

        //--------------- log analytics for endcard
        horizonApp.getAnalyticsManager().trackEndCardPlayAction(item, fromCountdown);
        // Closes the user-flow analytics opened by trackUserFlowBegin, keyed by the content type
        // of the item being played.
        trackUserFlowEnd(item);
    }

    public void trackUserFlowBegin(ModuleContentType moduleContentType) {
        horizonApp.getAnalyticsManager().trackBeginUserFlowEndcard(moduleContentType);
    }

    private void trackUserFlowEnd(BaseItemModel item) {
        horizonApp.getAnalyticsManager().trackEndUserFlowEndcard(item.getModuleContentType());
    }

    private void setupAdapter() {
        _adapter = new MixedContentAdapter(_module.getItems(), _renderingEngine);
        _adapter.setShowProgress(false);
        _gridView.setAdapter(_adapter);
        _gridView.setOnItemClickListener(this);
        // Any touch on the grid cancels the countdown. Returning false lets the grid still scroll
        // and handle item clicks.
        _gridView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cancelCountdown();
                return false;
            }
        });
    }

    private void startCountdown() {
        _timer = new CountDownTimer(COUNTDOWN_TIME_MILLIS, COUNTDOWN_STEP_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCounter(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                updateCounter(0);
                // Cleared before play, so a later cancelCountdown finds no timer and does not
                // blank the counter again.
                _timer = null;
                play(0, true);
            }
        };
        _timer.start();
        // Shows 10 as soon as the countdown starts, rather than waiting for the first tick.
        updateCounter(COUNTDOWN_TIME_MILLIS);
    }

    /**
     * A value of 0 blanks the counter; any other value is shown as whole seconds, truncated, so
     * 4500 shows "4" and 500 shows "0".
     */
    private void updateCounter(long millis) {
        if (_upNextCounter != null) {
            if (millis == 0) {
                _upNextCounter.setText("");
            } else {
                long seconds = millis / 1000;
                _upNextCounter.setText(Long.toString(seconds));
            }
        }
    }
}
