/*
 * Builds the concrete binding for modal_resume from an array of top-level views. With
 * sViewsWithIds null, mapBindings places each view by the index in its binding tag: slot 0 holds
 * the title, 1 the resume button and 2 the restart button. No private view fields are kept. A
 * single dirty flag, guarded by the instance lock, is set by invalidateAll, cleared by
 * executeBindings and checked by hasPendingBindings.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class ModalResumeBindingImpl extends ModalResumeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public ModalResumeBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // Three slots, one per exposed view.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 3, sIncludes, sViewsWithIds));
    }
    private ModalResumeBindingImpl(android.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // roots[0] is the binding root; the slots are cast in reverse order of the superclass
        // parameters, so restart is 2 and title is 0.
        super(bindingComponent, roots[0], 0
            , (com.evtetec.disneylife.extensions.HorizonButtonView) bindings[2]
            , (com.evtetec.disneylife.extensions.HorizonButtonView) bindings[1]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[0]
            );
        // Tags are cleared on all three views once they are mapped.
        this.resumeRestart.setTag(null);
        this.resumeResume.setTag(null);
        this.resumeTitle.setTag(null);
        // Every view in roots is tagged with this binding.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 1 sets the only bit in use.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial all-ones value, means pending.
            if (mDirtyFlags != 0) {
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
        // No observable fields exist, so no change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flag is swapped to 0 inside the lock, so an invalidateAll racing with this call
            // is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
