/*
 * Builds the concrete binding for modal_timeout from an array of top-level views. With
 * sViewsWithIds null, mapBindings places each view by the index in its binding tag. Slots 0 and 1
 * are text views kept privately, and slot 2 becomes retryButton. The constructor clears the tags
 * on all three views, tags every root with this binding and invalidates. A dirty flag under the
 * instance lock then tracks whether a rebind is pending.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class ModalTimeoutBindingImpl extends ModalTimeoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final com.evtetec.disneylife.extensions.HorizonTextView mboundView0;
    @NonNull
    private final com.evtetec.disneylife.extensions.HorizonTextView mboundView1;

    public ModalTimeoutBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // Three slots: two text views and the retry button.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 3, sIncludes, sViewsWithIds));
    }
    private ModalTimeoutBindingImpl(android.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // roots[0] becomes the binding root, and only slot 2 is handed to the superclass.
        super(bindingComponent, roots[0], 0
            , (com.evtetec.disneylife.extensions.HorizonButtonView) bindings[2]
            );
        this.mboundView0 = (com.evtetec.disneylife.extensions.HorizonTextView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.evtetec.disneylife.extensions.HorizonTextView) bindings[1];
        this.mboundView1.setTag(null);
        // retryButton is set by the superclass constructor, so its tag can be cleared here.
        this.retryButton.setTag(null);
        // Every view in roots, not just the first, is tagged with this binding.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The only flag bit is set by assignment.
                mDirtyFlags = 0x1L;
        }
        // The rebind is requested after the flag is set and outside the lock.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // Pending means any set bit; the all-ones start value counts.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is registered, so no field change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Swapping the flag to 0 under the lock keeps a concurrent invalidateAll from being
            // lost; hasPendingBindings then returns false until the next invalidation.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
