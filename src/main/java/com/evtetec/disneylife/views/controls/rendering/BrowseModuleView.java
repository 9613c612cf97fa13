/*
 * Renders a module as a titled grid of item tiles. onBind shows or hides the title based on the
 * module's name, builds a rendering adapter chosen by the module's tile type, attaches it to the
 * RecyclerView and registers this view for item clicks. A click becomes a view action on the
 * shared module-action handler, carrying the clicked item, its position and the module. Scroll
 * position changes are passed on to whichever adapter is current, and the views are looked up in
 * onFinishInflate, which must have run before onBind.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.BrowseRenderingAdapter;
import com.evtetec.disneylife.adapters.FavouritesRenderingAdapter;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;

public class BrowseModuleView extends BaseRenderingModuleView implements AdapterView.OnItemClickListener{

    private static final String TAG = BrowseModuleView.class.getSimpleName();

    private BrowseRenderingAdapter _adapter;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    protected RecyclerView _gridView;
    protected TextView _titleView;

    public BrowseModuleView(Context context) {
        super(context);
    }

    public BrowseModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowseModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BrowseModuleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public String getModuleName() {
        return TAG;
    }

    @Override
    protected void onBind() {
        super.onBind();

        // show title
        if (StringUtils.isEmpty(_module.getName())){
            _titleView.setVisibility(View.GONE);
        }
        else {
            _titleView.setVisibility(View.VISIBLE);
            _titleView.setText(_module.getName());
        }

        // setup grid
        if (_module != null &&  _module.getTileType() != null){
            // The null check above is needed because a switch on a null String throws
            // NullPointerException. Matching uses String equality, so only the exact value
            // "favorite" selects the favourites adapter, and every other value gets the plain
            // browse adapter.
            switch(_module.getTileType()){
                case "favorite":
                    _adapter = new FavouritesRenderingAdapter(_gridView, _module, _renderingEngine, _handleModuleActions);
                    break;
                default:
                    _adapter = new BrowseRenderingAdapter(_gridView, _module, _renderingEngine, _handleModuleActions);
                    break;
            }
        }
        else{
            _adapter = new BrowseRenderingAdapter(_gridView, _module, _renderingEngine, _handleModuleActions);
        }
        // Each bind builds a new adapter that replaces the one from any earlier bind, and fixed
        // width is set before the adapter is attached to the grid.
        _adapter.setFixedWidth(true);
        _gridView.setAdapter(_adapter);

        // The adapter reports taps to onItemClick on this view, which turns them into module
        // actions.
        _adapter.setOnItemClickListener(this);

        // let the adapter pick up the initial scroll position
        onScrollPositionChange(0);
    }

    @Override
    public void onFinishInflate(){
        super.onFinishInflate();

        _gridView = (RecyclerView) findViewById(R.id.module_grid);

        _titleView = (TextView) findViewById(R.id.module_title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseItemModel item;
        // A click that arrives before the first bind finds no adapter and is ignored.
        if (_adapter == null){
            return;
        }
        else{
            item = _adapter.getItem(position);
            _handleModuleActions.onView(item, position, _module);
        }
    }

    @Override
    public void onScrollPositionChange(int state) {
        super.onScrollPositionChange(state);

        // scroll position changed
        BrowseRenderingAdapter adapter = _adapter;
        if (adapter != null){
            adapter.onScrollPositionChange(state);
        }
    }


}
