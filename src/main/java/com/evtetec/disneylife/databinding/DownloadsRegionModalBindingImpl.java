/*
 * Builds the downloads_region_modal binding from an array of root views. It collects four views
 * into numbered slots, passes them to the parent's fields and keeps a single dirty flag. No value
 * is ever bound into those views.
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

public class DownloadsRegionModalBindingImpl extends DownloadsRegionModalBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public DownloadsRegionModalBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] root) {
        // mapBindings fills four slots from the root views; with both lookup tables null there are
        // no included layouts and no id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DownloadsRegionModalBindingImpl(DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        // Slots do not follow the parameter order: slot 1 is the message, slot 0 the title, and
        // slots 2 and 3 the goToDownloads and ok buttons. root[0] becomes the binding's root.
        super(bindingComponent, root[0], 0
            , (HorizonTextView) bindings[1]
            , (HorizonTextView) bindings[0]
            , (HorizonButtonView) bindings[2]
            , (HorizonButtonView) bindings[3]
            );
        this.downloadsRegionMessage.setTag(null);
        this.downloadsRegionTitle.setTag(null);
        this.goToDownloads.setTag(null);
        this.ok.setTag(null);
        setRootTag(root);
        // Runs after the field initializer set every dirty bit, replacing them with 0x1 and asking
        // for a rebind.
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Takes and clears the flags under the lock. No view is updated, so running it only
            // ends the pending state that hasPendingBindings reports.
            mDirtyFlags = 0;
        }
    }
    /**
     * All bits are set at first, and the constructor's invalidateAll cuts them down to 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
