/*
 * Implements the email-exists prompt binding: it gathers four tagged views, clears their tags,
 * records the binding on the root and requests an initial rebind. No variables or observed fields
 * exist, so rebinding only clears the dirty state.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

public class ModalEmailExistsPromptBindingImpl extends ModalEmailExistsPromptBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    public ModalEmailExistsPromptBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // mapBindings returns four slots: close is 0, title 1, body text 2 and confirm 3. Included
        // layouts and id-only views are both absent, as the null tables show.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 4, sIncludes, sViewsWithIds));
    }
    private ModalEmailExistsPromptBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // The slots are reordered to the parameter order, so close takes bindings[0] while the
        // confirm button takes bindings[3].
        super(bindingComponent, roots[0], 0
            , (android.widget.ImageView) bindings[0]
            , (com.evtetec.disneylife.extensions.HorizonButtonView) bindings[3]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[2]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[1]
        );
        this.close.setTag(null);
        this.signUpEmailExistsPromptConfirmID.setTag(null);
        this.signUpEmailExistsPromptTextID.setTag(null);
        this.signUpEmailExistsPromptTextTitleID.setTag(null);
        // The child tags are cleared before the root tag is set, so only the root keeps a binding
        // reference.
        setRootTag(roots);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting the flag to 1 makes hasPendingBindings true until the next
                // executeBindings.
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
            // The read and the reset happen under one lock, and no view is updated afterwards.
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
        // Returns true for any id without keeping the value.
        return true;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
