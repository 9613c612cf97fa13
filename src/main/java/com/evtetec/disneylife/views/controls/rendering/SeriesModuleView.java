/*
 * Shows a series as a row of season tabs above a RecyclerView of episodes. onFinishInflate looks
 * up the grid and the tab list, so it has to run before onBind. onBind then builds one tab per
 * list item of the module and fills the grid from the first such list. Tapping a tab calls
 * showSeason, which finds the matching list, swaps the adapter's items and marks as selected the
 * tab whose text equals the season number.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.SeriesRenderingAdapter;
import com.evtetec.disneylife.extensions.HorizonButtonView;
import com.evtetec.disneylife.views.controls.HorizontalListDeoration;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.ListItemModel;

import java.util.ArrayList;

public class SeriesModuleView extends BaseRenderingModuleView {
    private static final String TAG = SeriesModuleView.class.getSimpleName();
    private SeriesRenderingAdapter _adapter;
    private RecyclerView _gridView;
    private LinearLayout _tabList;

    public SeriesModuleView(Context context) {
        super(context);
    }

    public SeriesModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeriesModuleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SeriesModuleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public String getModuleName() {
        return TAG;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the adapter here means a later showSeason builds a fresh one instead of reusing
        // this instance.
        _adapter = null;
        _gridView.setAdapter(null);
    }

    @Override
    protected void onBind() {
        super.onBind();

        // Only the first ListItemModel met gets a selected tab and feeds the grid, and items of
        // any other type get no tab. With no list items, no tabs are added and the grid gets no
        // adapter.
        boolean selected = true;

        for (BaseItemModel item : _module.getItems()) {
            if (item instanceof ListItemModel) {
                ListItemModel list = (ListItemModel) item;
                _tabList.addView(createSeasonTab(list, selected));
                if (selected) {
                    selected = false;
                    setupAdapter(list.getItems());
                }
            }
        }
    }

    private void setupAdapter(ArrayList<BaseItemModel> items) {
        _adapter = new SeriesRenderingAdapter(getContext(), items, _handleModuleActions);
        _gridView.setAdapter(_adapter);
        _gridView.addItemDecoration(new HorizontalListDeoration((int) getResources().getDimension(R.dimen.list_padding)));
    }

    private void showSeason(Integer seasonNumber) {
        ListItemModel targetList = null;

        for (BaseItemModel baseItemModel : _module.getItems()) {
            if (baseItemModel instanceof ListItemModel) {
                ListItemModel list = (ListItemModel) baseItemModel;
                // A list with no season number counts as season 1, the same default the tab click
                // uses. The first list whose number matches is the one shown.
                Integer testNumber = list.getSeasonNumber() == null ? 1 : list.getSeasonNumber();
                if (testNumber.equals(seasonNumber)) {
                    targetList = list;
                    break;
                }
            }
        }

        // An unknown season number leaves the grid and the tabs unchanged.
        if (targetList == null) return;

        // The adapter is null when onBind found no list or after the view was detached; otherwise
        // its items are replaced in place.
        if (_adapter == null) {
            _adapter = new SeriesRenderingAdapter(getContext(), targetList.getItems(), _handleModuleActions);
            _gridView.setAdapter(_adapter);
        } else {
            _adapter.setItems(targetList.getItems());
        }
        // Jumps back to the first episode, so a newly chosen season never opens scrolled to where
        // the previous one was.
        _gridView.scrollToPosition(0);

        for (int i = 0; i < _tabList.getChildCount(); i++) {
            View tab = _tabList.getChildAt(i);
            if (tab instanceof HorizonButtonView) {
                HorizonButtonView btn = (HorizonButtonView) tab;
                // Selection compares the season number's text with each tab's label, e.g. season 2
                // selects the tab showing "2" and deselects every other tab.
                btn.setSelected(seasonNumber.toString().equals(btn.getText()));
            }
        }
    }

    private View createSeasonTab(ListItemModel listItemModel, boolean isSelected) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.QuaternaryActionButton);
        HorizonButtonView view = new HorizonButtonView(ctw, null, R.style.QuaternaryActionButton);
        view.setSelected(isSelected);

        // Captured as final for the click listener. A null season leaves the tab without text, and
        // its click asks for season 1.
        final Integer season = listItemModel.getSeasonNumber();

        if (season != null) {
            view.setText(season.toString());
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSeason(season == null ? 1 : season);
            }
        });

        // Tabs are square, sized from the audio play button dimension, with 15 raw-pixel margins
        // on the left and right.
        int ctrlSize = getResources().getDimensionPixelSize(R.dimen.audio_play_button);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ctrlSize, ctrlSize);
        layoutParams.setMargins(15, 0, 15, 0);

        view.setLayoutParams(layoutParams);

        return view;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        _gridView = (RecyclerView) findViewById(R.id.module_grid);
        _tabList = (LinearLayout) findViewById(R.id.module_tablist);
    }
}
