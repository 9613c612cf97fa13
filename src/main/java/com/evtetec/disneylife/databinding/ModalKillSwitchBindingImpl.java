/*
 * Concrete kill switch binding that collects three tagged views from one or more root views. The
 * constructor hands them to the parent and clears their tags. Then invalidateAll sets the single
 * dirty flag and requests a rebind. No variables or expressions exist, so executeBindings only
 * zeroes mDirtyFlags, which hasPendingBindings reads under the same lock.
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

public class ModalKillSwitchBindingImpl extends ModalKillSwitchBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // With both tables null, each of the three views must carry a binding tag to be found.
        sIncludes = null;
        sViewsWithIds = null;
    }

    public ModalKillSwitchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // Size 3 covers slots 0 to 2; the root passed to the parent is roots[0], which is not one
        // of these slots.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 3, sIncludes, sViewsWithIds));
    }
    private ModalKillSwitchBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Arguments follow the parent's order (button, message, title), so slots are read as 2, 1,
        // 0.
        super(bindingComponent, roots[0] /*root*/, 0
            , (HorizonButtonView) bindings[2]
            , (HorizonTextView) bindings[1]
            , (HorizonTextView) bindings[0]
            );
        // The tags only marked views for mapBindings and are cleared once each view is held in a
        // field.
        this.killSwitchBtn.setTag(null);
        this.killSwitchMsg.setTag(null);
        this.killSwitchTitle.setTag(null);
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored; the call reports success for any id.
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
        // Copy and reset happen together under the lock, so no flag set by another thread is
        // dropped between them.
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
