/*
 * Builds the concrete binding for modal_not_eligible, whose slot 0 holds a RelativeLayout. The
 * public constructor has mapBindings walk the view tree into a three-slot array, using
 * sViewsWithIds to place the two id-bearing views. The private constructor then casts the slots
 * into the superclass fields. A single dirty flag, guarded by locking the instance, tracks pending
 * work: invalidateAll sets it and asks for a rebind, executeBindings clears it, and
 * hasPendingBindings reports it.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.evtetec.disneylife.R;

public class ModalNotEligibleBindingImpl extends ModalNotEligibleBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts are mapped here.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These slot numbers must match the casts in the private constructor (displayedMessage at
        // 1, button at 2), or the wrong view would be cast.
        sViewsWithIds.put(R.id.displayedMessage, 1);
        sViewsWithIds.put(R.id.button, 2);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ModalNotEligibleBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 3 covers slot 0 plus the two id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ModalNotEligibleBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (com.evtetec.disneylife.extensions.HorizonButtonView) bindings[2]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Once the root is mapped, its tag is cleared; setRootTag then tags root with this binding
        // so DataBindingUtil.getBinding can return it for that view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marking everything dirty at creation makes the first rebind run.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only one flag bit is used, so assigning 1 is the whole invalidation.
                mDirtyFlags = 0x1L;
        }
        // The flag is set before the rebind is requested, so that rebind sees it.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the initial all-ones value.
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
        // Nothing is observed, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under one lock keeps an invalidateAll from another thread from
            // slipping in between the two steps; after this hasPendingBindings returns false until
            // the next invalidateAll.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
