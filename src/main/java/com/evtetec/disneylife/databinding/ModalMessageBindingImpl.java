/*
 * Concrete message-modal binding that maps eleven views into an array and passes them to the
 * parent in field order. Slot 0 holds the scroll view, the only view found by a binding tag. Slots
 * 1 to 10 come from a static table of view ids. After construction it clears the scroll view's tag
 * and marks itself dirty. There are no variables or expressions, so executeBindings only resets
 * mDirtyFlags.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonButtonView;
import com.evtetec.disneylife.extensions.HorizonTextView;
import com.evtetec.disneylife.views.controls.images.RoundedCornerNetworkImageView;

public class ModalMessageBindingImpl extends ModalMessageBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with ids but no expressions are found through this table; for example
        // R.id.couponCode maps to slot 7, which the constructor passes as couponCode.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content, 1);
        sViewsWithIds.put(R.id.close, 2);
        sViewsWithIds.put(R.id.background, 3);
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.displayedMessage, 5);
        sViewsWithIds.put(R.id.couponContent, 6);
        sViewsWithIds.put(R.id.couponCode, 7);
        sViewsWithIds.put(R.id.remainingCodeCount, 8);
        sViewsWithIds.put(R.id.button1, 9);
        sViewsWithIds.put(R.id.button2, 10);
    }

    public ModalMessageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // Size 11 covers slot 0 for the scroll view plus id slots 1 to 10.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 11, sIncludes, sViewsWithIds));
    }
    private ModalMessageBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Slots are read in the parent's alphabetical parameter order, giving 3, 9, 10, 2, 1, 7,
        // 6, 5, 8, 0, 4.
        super(bindingComponent, roots[0] /*root*/, 0
            , (RoundedCornerNetworkImageView) bindings[3]
            , (HorizonButtonView) bindings[9]
            , (HorizonButtonView) bindings[10]
            , (ImageView) bindings[2]
            , (LinearLayout) bindings[1]
            , (HorizonTextView) bindings[7]
            , (LinearLayout) bindings[6]
            , (HorizonTextView) bindings[5]
            , (HorizonTextView) bindings[8]
            , (ScrollView) bindings[0]
            , (HorizonTextView) bindings[4]
            );
        // Only the scroll view carried a binding tag; the id-only views keep their tags.
        this.scroll.setTag(null);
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
            // True until executeBindings next clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored; any id is reported as set.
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
        // Copying and zeroing share one lock so a flag set by another thread in between is not
        // lost.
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
