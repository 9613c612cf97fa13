/*
 * Builds the concrete binding for modal_signup_on_web, with a RelativeLayout at slot 0.
 * mapBindings fills a six-slot array by walking the tree from root. sViewsWithIds assigns slots 1
 * to 5 by view id: close, title, message, button1 and button2. The private constructor casts those
 * slots into the superclass fields, clears the root's tag and tags root with this binding. A dirty
 * flag under the instance lock tracks whether a rebind is pending.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.evtetec.disneylife.R;

public class ModalSignupOnWebBindingImpl extends ModalSignupOnWebBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot numbers here must agree with the casts in the private constructor, e.g. close at 1
        // and button2 at 5.
        sViewsWithIds.put(R.id.close, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.message, 3);
        sViewsWithIds.put(R.id.button1, 4);
        sViewsWithIds.put(R.id.button2, 5);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ModalSignupOnWebBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root at 0 plus five id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ModalSignupOnWebBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, button1, button2, close, message,
        // title, so the slots read 4, 5, 1, 3, 2.
        super(bindingComponent, root, 0
            , (com.evtetec.disneylife.extensions.HorizonButtonView) bindings[4]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[3]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[2]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clearing the root tag here is followed by setRootTag, which links root to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Everything starts dirty so the first rebind runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is used, so plain assignment is enough.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag means pending; a new instance starts as all ones.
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
        // No fields are observed, so this never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing under the same lock keeps a concurrent invalidateAll from being
            // dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
