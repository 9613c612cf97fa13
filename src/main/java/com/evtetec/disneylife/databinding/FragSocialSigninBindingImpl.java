/*
 * Concrete binding for frag_social_signin: it finds the layout's views, hands them to the abstract
 * parent, and runs the rebind cycle. Construction runs mapBindings over the tree with the
 * id-to-slot table, passes slots 1 to 15 to the parent and keeps slot 0 as the root. No variables
 * or observed fields are handled, so setVariable, onFieldChange and executeBindings change no
 * views. The one shared state is mDirtyFlags, guarded by synchronized(this): invalidateAll sets it
 * and executeBindings clears it.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.evtetec.disneylife.R;

public class FragSocialSigninBindingImpl extends FragSocialSigninBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the bindings array, starting at 1 because slot 0 holds
        // the root. Example: R.id.facebookButton maps to 6, and bindings[6] reaches the parent as
        // its facebookButton argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.disneyLogo, 1);
        sViewsWithIds.put(R.id.headerTitleLabel, 2);
        sViewsWithIds.put(R.id.oneIdButton, 3);
        sViewsWithIds.put(R.id.oneIdImage, 4);
        sViewsWithIds.put(R.id.oneIdButtonText, 5);
        sViewsWithIds.put(R.id.facebookButton, 6);
        sViewsWithIds.put(R.id.facebookImage, 7);
        sViewsWithIds.put(R.id.facebookButtonText, 8);
        sViewsWithIds.put(R.id.googleButton, 9);
        sViewsWithIds.put(R.id.googleImage, 10);
        sViewsWithIds.put(R.id.googleButtonText, 11);
        sViewsWithIds.put(R.id.socialSignInAgreement, 12);
        sViewsWithIds.put(R.id.globeSupportedLogin, 13);
        sViewsWithIds.put(R.id.globeLogo, 14);
        sViewsWithIds.put(R.id.globeSupportedLoginLabel, 15);
    }
    @NonNull
    private final LinearLayout rootView;

    public FragSocialSigninBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 16 is the 15 mapped ids plus the root slot; sIncludes is null, so no
        // included layouts are resolved.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragSocialSigninBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[6]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.LinearLayout) bindings[13]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[15]
            , (android.widget.RelativeLayout) bindings[9]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[2]
            , (android.widget.RelativeLayout) bindings[3]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[12]
            );
        // Clearing the root's tag removes the layout marker mapBindings used to place it in slot
        // 0; setRootTag then stores this binding on the root so it can be found from the view.
        this.rootView = (android.widget.LinearLayout) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        // At this point the field initializer has already set every bit; this narrows the flags to
        // 1 and schedules a binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Rebinding is requested outside the lock, so the scheduling call does not hold this
        // object's monitor.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero value counts as pending, so this stays true from construction until
            // executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any variableId and stores nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local field ids are registered, since the parent was given a count of 0, so every
        // change notification reports false.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and reset under one lock, so an invalidateAll that runs after the
        // reset leaves its flag set for the next pass; dirtyFlags is read but drives no view
        // update.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
