/*
 * Shows a module that holds a single character item. On bind it hides itself when the module has
 * no items. Otherwise it takes only the first item and puts that item's name in the title view
 * found at inflation.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;

public class CharacterModuleView extends BaseRenderingModuleView {

    private static final String TAG = CharacterModuleView.class.getSimpleName();

    private TextView _title;
    /**
     * Set on each bind to the module's first item and read when more info is requested for it.
     */
    BaseItemModel _item;

    public CharacterModuleView(Context context) {
        super(context);
    }

    public CharacterModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharacterModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CharacterModuleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public String getModuleName() {
        return TAG;
    }

    @Override
    protected void onBind() {
        super.onBind();

        // A null list and an empty list are treated the same: the view is hidden and nothing else
        // is bound.
        if (_module.getItems() == null || _module.getItems().size() == 0) {
            hideView();
            return;
        }

        // single item ONLY
        _item = _module.getItems().get(0);

        // A null first element leaves the title showing whatever text it already had.
        if (_item == null) {
            return;
        }

        _title.setText(_item.getName());
    }

    private void viewMoreInfo(View view) {
        _handleModuleActions.onMoreInfo(_item);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        _title = (TextView)findViewById(R.id.character_title);
    }

}
