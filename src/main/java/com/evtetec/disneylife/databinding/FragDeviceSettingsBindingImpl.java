/*
 * Builds the frag_device_settings binding from a single root view. A static table maps 25 view ids
 * to slots 1 through 25, and mapBindings fills a 26-slot array whose slot 0 is the root
 * RelativeLayout. The constructor then casts each slot into the parent's fields. There is one
 * dirty bit, and executeBindings only clears it, so no value is ever pushed into a view.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.evtetec.disneylife.R;

public class FragDeviceSettingsBindingImpl extends FragDeviceSettingsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each value is an index into the bindings array. A new id would take slot 26, and the
        // count given to mapBindings would have to grow with it, or the array would be too short.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_stream_wifi, 1);
        sViewsWithIds.put(R.id.tv_stream_wifi_desc, 2);
        // Example: the view with id tb_wifi lands in bindings[3], which the constructor casts to
        // ToggleButton and passes as the tbWifi argument.
        sViewsWithIds.put(R.id.tb_wifi, 3);
        sViewsWithIds.put(R.id.download_quality_title, 4);
        sViewsWithIds.put(R.id.download_quality_desc, 5);
        sViewsWithIds.put(R.id.radioButtonBetter, 6);
        sViewsWithIds.put(R.id.better_text, 7);
        sViewsWithIds.put(R.id.better_desc, 8);
        sViewsWithIds.put(R.id.radioButtonGood, 9);
        sViewsWithIds.put(R.id.good_title, 10);
        sViewsWithIds.put(R.id.good_desc, 11);
        sViewsWithIds.put(R.id.limit_title, 12);
        sViewsWithIds.put(R.id.limit_desc, 13);
        sViewsWithIds.put(R.id.tb_limit, 14);
        sViewsWithIds.put(R.id.limit_controls, 15);
        sViewsWithIds.put(R.id.allocatedLimit, 16);
        sViewsWithIds.put(R.id.limitSpaceSlider, 17);
        sViewsWithIds.put(R.id.limitSpaceSliderFill, 18);
        sViewsWithIds.put(R.id.limitSpaceSliderFillEnd, 19);
        sViewsWithIds.put(R.id.maxStorage, 20);
        sViewsWithIds.put(R.id.tv_push_title, 21);
        sViewsWithIds.put(R.id.push_wrap, 22);
        sViewsWithIds.put(R.id.tv_push, 23);
        sViewsWithIds.put(R.id.push_desc, 24);
        sViewsWithIds.put(R.id.tb_push, 25);
    }
    /**
     * The root layout, kept only here because the parent has no field for it. It sits in slot 0,
     * which the id table never assigns.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragDeviceSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 26 slots means the root plus the 25 ids in the table; there are no included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private FragDeviceSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are read in the parent's alphabetical parameter order, so the indexes jump around:
        // allocatedLimit is slot 16, betterDesc 8 and betterText 7. Each cast must match the type
        // of the view that carries that id.
        super(bindingComponent, root, 0
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[16]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[8]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[7]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[5]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[4]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[11]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[10]
            , (android.widget.RelativeLayout) bindings[15]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[13]
            , (android.widget.SeekBar) bindings[17]
            , (android.widget.ImageView) bindings[18]
            , (android.view.View) bindings[19]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[12]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[20]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[24]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.RadioButton) bindings[9]
            , (android.widget.ToggleButton) bindings[14]
            , (android.widget.ToggleButton) bindings[25]
            , (android.widget.ToggleButton) bindings[3]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[23]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[21]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[1]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[2]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Only the root's tag is cleared; every other view reaches its slot through the id table.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Narrows the all-set dirty bits to 0x1 and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // The class holds no variables, so any id is reported as set and nothing is stored.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        // With no observable fields, no change is ever handled and false is always returned.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Takes and clears the flags under the lock; no view is written, so a run only ends
            // the pending state.
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with all 64 bits set, from the field initializer that runs after the super
     * constructor returns, until invalidateAll leaves only 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
