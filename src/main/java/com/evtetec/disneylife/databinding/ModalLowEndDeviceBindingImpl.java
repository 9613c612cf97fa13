/*
 * Concrete low-end-device binding that collects two tagged views and holds them without binding
 * any data. The constructor passes both views to the parent and clears their tags. It then calls
 * invalidateAll, which sets the one dirty flag and asks for a rebind. executeBindings later takes
 * and zeroes mDirtyFlags under this object's lock. Because there are no expressions, that reset is
 * its only effect.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.evtetec.disneylife.extensions.HorizonButtonView;
import com.evtetec.disneylife.extensions.HorizonTextView;

public class ModalLowEndDeviceBindingImpl extends ModalLowEndDeviceBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Both tables are null, so mapBindings fills slots only from binding tags.
        sIncludes = null;
        sViewsWithIds = null;
    }

    public ModalLowEndDeviceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // Size 2 covers slot 0 for the text and slot 1 for the button; the root passed on is
        // roots[0].
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 2, sIncludes, sViewsWithIds));
    }
    private ModalLowEndDeviceBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Slot 1 comes first because the parent takes the button before the text.
        super(bindingComponent, roots[0] /*root*/, 0
            , (HorizonButtonView) bindings[1]
            , (HorizonTextView) bindings[0]
            );
        // Tags are cleared once the views are held in fields, since they were only needed for
        // mapBindings.
        this.lowEndModalOkButton.setTag(null);
        this.lowEndModalText.setTag(null);
        setRootTag(roots);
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
            // True until executeBindings has run after the last invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable is kept; the result is true for any id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing share one lock so a concurrent invalidateAll cannot be lost between
        // them.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
