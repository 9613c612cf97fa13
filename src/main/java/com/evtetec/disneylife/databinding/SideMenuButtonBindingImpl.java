/*
 * Finds the two tagged views once in the constructor, then tracks a single dirty bit:
 * invalidateAll sets it and schedules a rebind, hasPendingBindings reports it, and executeBindings
 * clears it without writing anything to the views, since nothing is bound.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.extensions.HorizonTextView;

/**
 * Binds side_menu_button: the icon (slot 0, the first top-level view) and the label (slot 1), both
 * found by tag. Declares no variables, so binding only sets up the views.
 */
public class SideMenuButtonBindingImpl extends SideMenuButtonBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public SideMenuButtonBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] root) {
        // mapBindings fills an array of 2 slots from the root views; with no includes and no id
        // map, the views are found only by their binding tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private SideMenuButtonBindingImpl(DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        super(bindingComponent, root[0], 0
            , (NetworkImageView) bindings[0]
            , (HorizonTextView) bindings[1]
            );
        // Clears the tags once the fields hold the views.
        this.sideMenuButtonImage.setTag(null);
        this.sideMenuButtonLabel.setTag(null);
        // setRootTag stores this binding on the root view so the binding can later be retrieved
        // from that view.
        setRootTag(root);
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
            // Accepts any id and reports it as set, although no variable is stored.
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
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with every bit set until invalidateAll in the constructor replaces them with the
     * single bit 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
