/*
 * Implements the download binding by pulling its six views out of the inflated tree, clearing
 * their tags and marking itself dirty. The layout has no variables or observed fields, so
 * executeBindings does nothing beyond resetting the flag.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

public class ModalDownloadBindingImpl extends ModalDownloadBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    public ModalDownloadBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // mapBindings allocates six slots, one per tagged view. The null include and id tables
        // mean every view is found through its tag.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 6, sIncludes, sViewsWithIds));
    }
    private ModalDownloadBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // The slot numbers follow layout order while the parameters are alphabetical: title is
        // slot 0, desc 1, resume 2, pause 3, delete 4 and cancel 5. For example, downloadCancel
        // receives bindings[5].
        super(bindingComponent, roots[0], 0
            , (com.evtetec.disneylife.extensions.HorizonButtonView) bindings[5]
            , (com.evtetec.disneylife.extensions.HorizonButtonView) bindings[4]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[1]
            , (com.evtetec.disneylife.extensions.HorizonButtonView) bindings[3]
            , (com.evtetec.disneylife.extensions.HorizonButtonView) bindings[2]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[0]
        );
        this.downloadCancel.setTag(null);
        this.downloadDelete.setTag(null);
        this.downloadDesc.setTag(null);
        this.downloadPause.setTag(null);
        this.downloadResume.setTag(null);
        this.downloadTitle.setTag(null);
        // The root tag is set after the child tags are cleared, which lets a later bind call find
        // this binding from the root view.
        setRootTag(roots);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag in use.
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
            // The flags are reset inside the lock, so a concurrent invalidateAll either lands
            // before the reset or leaves the flag set again.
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
        // No variable is stored. Every id is answered with true.
        return true;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
