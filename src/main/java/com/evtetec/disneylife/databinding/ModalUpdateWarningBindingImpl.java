/*
 * Builds the update-warning binding: it pulls the four views out of the inflated roots, hands them
 * to the parent class and tracks one dirty flag that the library's rebind cycle sets and clears.
 * No variables or observables are bound, so a rebind only resets that flag.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

public class ModalUpdateWarningBindingImpl extends ModalUpdateWarningBinding {

    /**
     * Both stay null, meaning no included layouts and no views looked up by id, so mapBindings
     * locates all four views through their binding tags.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Starts as all ones so hasPendingBindings already reports true before the constructor's
     * invalidateAll runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ModalUpdateWarningBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // The layout arrives as an array of top-level views, and mapBindings returns a 4-slot
        // array, one slot per bound view.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 4, sIncludes, sViewsWithIds));
    }
    private ModalUpdateWarningBindingImpl(android.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Slot 0 becomes the title, slot 1 the message, and slots 2 and 3 the two buttons; the 0
        // declares no observable fields.
        super(bindingComponent, roots[0], 0
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[1]
            , (com.evtetec.disneylife.extensions.HorizonButtonView) bindings[2]
            , (com.evtetec.disneylife.extensions.HorizonButtonView) bindings[3]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[0]
            );
        // The tags were needed only by mapBindings, and clearing them leaves each view's tag free
        // for other use.
        this.updateMsg.setTag(null);
        this.updateWarningBtn1.setTag(null);
        this.updateWarningBtn2.setTag(null);
        this.updateWarningTitle.setTag(null);

        // Tags the roots with this binding so later lookups on these views return this instance
        // instead of building a new one.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any nonzero value counts as pending; 0x1 is the only bit this class ever sets.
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
        synchronized(this) {
            // Nothing is bound, so executing bindings just marks the work done, which flips
            // hasPendingBindings to false.
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a change notification never triggers a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist to set, so every id and value is ignored and true is reported.
        return true;
    }

}
