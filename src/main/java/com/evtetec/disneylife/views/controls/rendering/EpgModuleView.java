/*
 * Shows a row of round channel buttons above a grid of programme-guide entries for the selected
 * channel, and hides or reveals that guide around a channel switch. Callers pass the module,
 * selected channel, title view and delegate through init, but nothing is drawn until the view is
 * attached. At that point onBind rebuilds the buttons, sorts the programme items by start time and
 * fills the grid with a twelve-hour window that starts at the programme judged to be on now. When
 * init asked for loading animations, the guide stays hidden and the other buttons stay disabled
 * until finishLoading; after that, clicks go to the delegate's onChannel.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.EpgModuleAdapter;
import com.evtetec.disneylife.interfaces.IEpgModuleActions;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.controls.EpgChannelButton;
import com.evtetec.disneylife.views.controls.grids.TwoWayAdapterView;
import com.evtetec.disneylife.views.controls.grids.TwoWayGridView;
import com.evtetec.horizonhttp.datamodel.items.ChannelModel;
import com.evtetec.horizonhttp.datamodel.items.EpgItemModel;
import com.evtetec.horizonhttp.datamodel.modules.EpgModuleModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

public class EpgModuleView extends FrameLayout implements TwoWayAdapterView.OnItemClickListener {

    private static final String TAG = "EpgModuleView";
    protected IEpgModuleActions _handleModuleActions;
    protected EpgModuleModel _module;
    protected RenderingEngine _renderingEngine;
    protected TwoWayGridView _gridView;
    protected LinearLayout _channelImageContent;
    protected ArrayList<ChannelModel> _channels;
    protected ChannelModel _selectedChannel;
    /**
     * Width of the guide window in hours; getItemsForHours adds this many hours to the start of
     * the current programme.
     */
    private static int EPG_LENGTH = 12;
    protected ImageLoader _imageLoader;
    private EpgChannelButton _activeChannelButton;
    private TextView _titleText;
    protected boolean _inflateFinished = false;
    private EpgModuleAdapter _adapter;
    private String _channelName;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    /**
     * Set by init; when true the view starts in the hidden loading state and channel clicks are
     * wired only in finishLoading.
     */
    private boolean _doLoadingAnims = false;
    /**
     * Kept apart from _handleModuleActions so the handler can be restored on each reattach after
     * onDetachedFromWindow clears it.
     */
    private IEpgModuleActions _delegate;
    /**
     * Buttons built by the last onBind, in channel order; finishLoading walks this list to wire
     * clicks and enable buttons.
     */
    private ArrayList<EpgChannelButton> epgChannelButtonList = new ArrayList<>();
    private Context _context;

    public EpgModuleView(Context context) {
        super(context);
        _context = context;
        initView();
    }

    public EpgModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        initView();
    }

    public EpgModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _context = context;
        initView();
    }

    @TargetApi(21)
    public EpgModuleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _context = context;
        initView();
    }

    private void initView() {
        if (!isInEditMode()) {
            _imageLoader = horizonApp.getImageLoader();
        }
        // Calling it here also runs the child lookups for views built in code; when the view is
        // inflated from XML, the framework calls it again once the children exist, repeating the
        // lookups.
        onFinishInflate();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        _inflateFinished = true;
        _channelImageContent = (LinearLayout) findViewById(R.id.channel_image_content);
        _gridView = (TwoWayGridView) findViewById(R.id.epg_module_grid);
    }

    /**
     * Only stores state; binding happens in onBind on attach, so this must be called before
     * attachment. The channel list is read from the app at this moment, and channel must be
     * non-null because onBind compares every channel id against it.
     */
    public final void init(ChannelModel channel, final EpgModuleModel module, RenderingEngine renderingEngine,
                           TextView title, boolean animate, IEpgModuleActions delegate) {
        _module = module;
        _renderingEngine = renderingEngine;
        _channels = horizonApp.getChannels();
        this._selectedChannel = channel;
        _handleModuleActions = delegate;
        _delegate = delegate;
        _titleText = title;
        _doLoadingAnims = animate;
    }

    public void setChannelName(String name) {
        _channelName = name;
    }

    /**
     * Runs on every attach: old buttons are removed and the list cleared first, so repeated
     * attaches don't duplicate the row.
     */
    protected void onBind() {
        if (_channels == null || _channels.isEmpty())
            return;

        _channelImageContent.removeAllViews();
        epgChannelButtonList.clear();
        for (ChannelModel channel : _channels) {
            // Matching is by id, so the selected channel may be a different object from the one in
            // the app's list.
            if (channel.getChannelId().equals(_selectedChannel.getChannelId())) {
                addChannelIcon(channel, true);
            } else {
                addChannelIcon(channel, false);
            }
        }

        // The sort must come before getEpgItems, because the window is taken as a contiguous index
        // range of the sorted list. With no items the grid is hidden and the loading state below
        // is skipped.
        if (_module != null && _module.getItems() != null && !_module.getItems().isEmpty()) {
            sortItems();
            setupAdapter(getEpgItems());
        } else {
            hideEpgView();
            return;
        }

        if (_doLoadingAnims) {
            hideEpgOnChannelChange();
        }
    }

    private void sortItems() {
        Collections.sort(_module.getItems(), new Comparator<EpgItemModel>() {
            @Override
            public int compare(EpgItemModel epg1, EpgItemModel epg2) {
                // The list is sorted in place, so every later lookup and indexOf sees ascending
                // start times.
                return Long.compare(epg1.getDateTime(), epg2.getDateTime());
            }
        });
    }

    private ArrayList<EpgItemModel> getEpgItems() {
        long now = System.currentTimeMillis();
        EpgItemModel itemToShowAsCurrent = getEpgItemToShowAsCurrent(getClosestItem(_module.getItems(), now), now);
        return getItemsForHours(itemToShowAsCurrent);
    }

    private ArrayList<EpgItemModel> getItemsForHours(EpgItemModel startItem) {
        long itemDate = startItem.getDateTime();
        // Start times are seconds and are converted to milliseconds before the window is added.
        // Example: a start of 36,000 s gives 36,000,000 + 43,200,000 = 79,200,000 ms.
        long windowEndMillis = itemDate * 1000 + TimeUnit.HOURS.toMillis(EPG_LENGTH);
        EpgItemModel lastItemInDuration = getClosestItem(_module.getItems(), windowEndMillis);
        int startItemIndex = _module.getItems().indexOf(startItem);
        int closestItemIndex = _module.getItems().indexOf(lastItemInDuration);
        ArrayList<EpgItemModel> result = new ArrayList<>();
        // The slice runs from the current programme up to and including the item that starts
        // nearest the window end, so that last item may begin a little before or after it.
        for (int i = startItemIndex; i <= closestItemIndex; ++i) {
            result.add(_module.getItems().get(i));
        }
        return result;
    }

    private EpgItemModel getEpgItemToShowAsCurrent(EpgItemModel currentClosestItem, long now) {
        int currentClosestItemIndex = _module.getItems().indexOf(currentClosestItem);
        // Example: programmes start at 10:00 and 10:30, and now is 10:20. The nearest is 10:30 (10
        // minutes away against 20), but it hasn't started, so the airing 10:00 one is used. At
        // index 0 there is no earlier item, so an upcoming first programme is kept.
        if (now < (currentClosestItem.getDateTime() * 1000) && currentClosestItemIndex > 0) {
            currentClosestItem = _module.getItems().get(currentClosestItemIndex - 1);
        } else {
            currentClosestItem = _module.getItems().get(currentClosestItemIndex);
        }

        return currentClosestItem;
    }

    private EpgItemModel getClosestItem(ArrayList<EpgItemModel> items, final long timeFrom) {
        // Collections.min keeps its candidate unless another item is strictly closer, so among
        // equally distant items the earliest in list order wins. It throws on an empty list, which
        // is why callers check for items first.
        return Collections.min(items, new Comparator<EpgItemModel>() {
            @Override
            public int compare(EpgItemModel epg1, EpgItemModel epg2) {
                return (Math.abs(epg1.getDateTime() * 1000 - timeFrom) < Math.abs(epg2.getDateTime() * 1000 - timeFrom)) ? -1 : 1;
            }
        });
    }

    protected void setupAdapter(ArrayList<EpgItemModel> items) {

        _adapter = new EpgModuleAdapter(items, _renderingEngine);
        _gridView.setAdapter(_adapter);
        _gridView.setOnItemClickListener(this);
        // The grid is filled on every device but only made visible on tablets.
        if (horizonApp.isTablet) {
            _gridView.setVisibility(VISIBLE);
        } else {
            _gridView.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the handler cleared on detach, then rebinds, so the window is recomputed
        // against the current time on each attach.
        _handleModuleActions = _delegate;
        onBind();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        _handleModuleActions = null;
    }

    private void addChannelIcon(final ChannelModel channel, boolean active) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not scaled by density.
        lp.setMargins(40, 0, 40, 0);
        lp.gravity = Gravity.CENTER;
        final int diameter = (int) getResources().getDimension(R.dimen.module_epg_channel_diameter);
        String channelImage = ImageAPIHelper.resizeImageUrl(channel.getImage(), diameter);
        final EpgChannelButton epgChannelButton = (EpgChannelButton) LayoutInflater.from(this.getContext())
                .inflate(R.layout.epg_channel_button, null);
        epgChannelButton.setLayoutParams(lp);
        epgChannelButton.setChannel(channel);

        // Only the active button gets the countdown listener; when its countdown animates out, the
        // guide is revealed.
        if (active) {
            _activeChannelButton = epgChannelButton;
            EpgChannelButton.EpgChannelButtonListener listener = new EpgChannelButton.EpgChannelButtonListener() {
                @Override
                public void onPercentCountdownAnimatingOut() {
                    showEpgAfterChannelChange();
                }
            };
            _activeChannelButton.setListener(listener);
            // Where the row scrolls, its playing channel is brought into view once laid out.
            _activeChannelButton.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
                }
            });
        }

        epgChannelButton.setupLogoImage(channelImage, _imageLoader, active, _doLoadingAnims);
        epgChannelButton.setGradient(channel.getBackgroundColor().getStart(), channel.getBackgroundColor().getEnd(), active);

        // Without loading animations, clicks are wired at once. With them, every other button is
        // disabled and finishLoading wires clicks later, using the same selector pairing as here.
        if (!_doLoadingAnims) {
            if (epgChannelButton == _activeChannelButton) {
                RenderingHelper.setAnimatedItemSelector(_context, epgChannelButton,
                        R.animator.item_bounce_selector_inactive_channel);
            } else {
                RenderingHelper.setAnimatedItemSelector(_context, epgChannelButton,
                        R.animator.item_bounce_selector_active_channel);
            }
            epgChannelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    _handleModuleActions.onChannel(channel);
                }
            });
        } else {
            if (epgChannelButton != _activeChannelButton) {
                epgChannelButton.disable();
            }
        }

        epgChannelButtonList.add(epgChannelButton);
        _channelImageContent.addView(epgChannelButton);
    }

    /**
     * A black, clickable background with no listener swallows taps on this view while loading.
     * INVISIBLE keeps the grid's space in the layout.
     */
    private void hideEpgOnChannelChange() {
        Log.d(TAG, "hideEpgOnChannelChange");
        setBackgroundColor(Color.BLACK);
        setClickable(true);
        setOnClickListener(null);
        if (_titleText != null) {
            _titleText.setText("");
        }
        if (_gridView != null) {
            _gridView.setVisibility(INVISIBLE);
        }
    }

    /**
     * With an active button, it is told the stream is ready and revealing the guide is left to its
     * countdown listener; without one, the guide is revealed at once.
     */
    public void finishLoading() {
        Log.d(TAG, "finishLoading");
        if (_activeChannelButton != null) {
            _activeChannelButton.streamIsReady();
            if (epgChannelButtonList != null) {
                for (final EpgChannelButton epgChannelButton : epgChannelButtonList) {
                    epgChannelButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The channel is read from the button at click time.
                            _handleModuleActions.onChannel(epgChannelButton.getChannel());
                        }
                    });

                    if (epgChannelButton == _activeChannelButton) {
                        Log.d(TAG, "Setting active channel to pressed bounce with no default");
                        RenderingHelper.setAnimatedItemSelector(_context, epgChannelButton,
                                R.animator.item_bounce_selector_inactive_channel);
                    } else {
                        Log.d(TAG, "Setting non active channel to pressed bounce default");
                        RenderingHelper.setAnimatedItemSelector(_context, epgChannelButton,
                                R.animator.item_bounce_selector_active_channel);
                        epgChannelButton.enable();
                    }
                }
            }
        } else {
            showEpgAfterChannelChange();
        }
    }

    /**
     * Undoes hideEpgOnChannelChange. With no module, the title falls back to the name from
     * setChannelName; otherwise it shows the first item of the current window, recomputed from the
     * current time on each getEpgItems call.
     */
    private void showEpgAfterChannelChange() {
        Log.d(TAG, "showEpgAfterChannelChange");
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);
        if (_module == null) {
            if (_titleText != null) {
                _titleText.setText(_channelName);
            }
            return;
        }

        if (_titleText != null && _module.getItems() != null && !_module.getItems().isEmpty()
                && !getEpgItems().isEmpty()) {
            _titleText.setText(getEpgItems().get(0).getTitle());
        }
        if (horizonApp.isTablet) {
            if (_gridView != null) {
                _gridView.setVisibility(View.VISIBLE);
            }
        }
    }
    private void hideEpgView() {
        if (_gridView != null) {
            _gridView.setVisibility(GONE);
        }
    }

    /**
     * Configuration changes are not handled and don't reach the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
        if (_adapter == null)
            return;

        EpgItemModel item = _adapter.getItem(position);
        _handleModuleActions.onShowMore(item, position, _module);
        // Needs an active channel button, since the analytics call reads its channel name.
        horizonApp.getAnalyticsManager().trackSliderItemAction(_adapter.getItem(position), position, _activeChannelButton.getChannel().getChannelName());
    }
}
