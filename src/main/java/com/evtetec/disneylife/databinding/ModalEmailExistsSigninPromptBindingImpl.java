/*
 * Implements the sign-in email-exists prompt binding: it locates four tagged views, strips their
 * tags, tags the root and requests a first rebind. With no variables or observed fields, a rebind
 * just zeroes the dirty flag.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

public class ModalEmailExistsSigninPromptBindingImpl extends ModalEmailExistsSigninPromptBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    public ModalEmailExistsSigninPromptBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // Four slots are filled by tag: close is 0, title 1, body text 2 and confirm 3. The null
        // tables mean no includes and no id-only views.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 4, sIncludes, sViewsWithIds));
    }
    private ModalEmailExistsSigninPromptBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // For example, signInEmailExistsPromptTextTitleID receives bindings[1], even though it is
        // the last constructor parameter.
        super(bindingComponent, roots[0], 0
            , (android.widget.ImageView) bindings[0]
            , (com.evtetec.disneylife.extensions.HorizonButtonView) bindings[3]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[2]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[1]
        );
        this.close.setTag(null);
        this.signInEmailExistsPromptConfirmID.setTag(null);
        this.signInEmailExistsPromptTextID.setTag(null);
        this.signInEmailExistsPromptTextTitleID.setTag(null);
        // The root tag is set last so a later bind from the root finds this binding rather than a
        // child tag.
        setRootTag(roots);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit marks the whole binding as needing a rebind.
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
            // The flag is cleared under the lock, after which hasPendingBindings returns false
            // until the next invalidateAll.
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
        // Accepts every id with true, storing nothing.
        return true;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
