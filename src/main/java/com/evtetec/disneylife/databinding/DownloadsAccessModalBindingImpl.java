/*
 * Builds the downloads_access_modal binding from an array of root views. It gathers four views
 * into numbered slots, hands them to the parent's fields and tracks one dirty flag. No value is
 * ever written into those views.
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

public class DownloadsAccessModalBindingImpl extends DownloadsAccessModalBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public DownloadsAccessModalBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] root) {
        // mapBindings fills a four-slot array from the root views; both lookup tables are null, so
        // there are no included layouts and no id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DownloadsAccessModalBindingImpl(DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        // Slot order differs from the parameter order: slot 1 is the message and slot 0 the title,
        // then slots 2 and 3 are the two buttons. root[0] becomes the binding's root.
        super(bindingComponent, root[0], 0
            , (HorizonTextView) bindings[1]
            , (HorizonTextView) bindings[0]
            , (HorizonButtonView) bindings[2]
            , (HorizonButtonView) bindings[3]
            );
        this.downloadsAccessMessage.setTag(null);
        this.downloadsAccessTitle.setTag(null);
        this.goToDownloads.setTag(null);
        this.login.setTag(null);
        setRootTag(root);
        // By this point the field initializer has set every dirty bit; this call narrows them to
        // 0x1 and schedules a rebind.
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
            // Reads and clears the flags under the lock. Nothing is written to any view, so a
            // rebind only makes hasPendingBindings return false.
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with all 64 bits set until the constructor's invalidateAll leaves only bit 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
