/*
 * Implements the age-gate binding by collecting its three views from the inflated tree, clearing
 * their tags and scheduling a first rebind. The layout declares no variables and observes no
 * fields, so a rebind only resets the dirty flag.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

public class ModalAgeGateBindingImpl extends ModalAgeGateBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final com.evtetec.disneylife.extensions.HorizonTextView mboundView0;
    public ModalAgeGateBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // mapBindings fills a 3-slot array from the tagged views: slot 0 is the root
        // HorizonTextView, 1 is birthday and 2 is confirm. The null sIncludes and sViewsWithIds
        // mean there are no included layouts and no views found by id alone.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 3, sIncludes, sViewsWithIds));
    }
    private ModalAgeGateBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 0
            , (com.evtetec.disneylife.views.controls.Input) bindings[1]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[2]
        );
        // The tags are cleared only after mapBindings has used them to find each view.
        this.birthday.setTag(null);
        this.confirm.setTag(null);
        this.mboundView0 = (com.evtetec.disneylife.extensions.HorizonTextView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(roots);
        // After this call, hasPendingBindings reports true until executeBindings clears the flag.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit stands for all of this binding's state.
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
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and reset under the same lock that invalidateAll takes, so after
            // this hasPendingBindings returns false.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Keeps nothing and returns true for every id and value.
        return true;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
