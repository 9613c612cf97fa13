/*
 * Concrete binding for frag_social_signup: it gathers the layout's 19 named views into an array,
 * passes them to the abstract parent, and keeps the root LinearLayout itself. The id table decides
 * which slot each view lands in, and the private constructor reorders those slots into the
 * parent's alphabetical parameter order. The binding holds no variables or observed fields, so its
 * rebind cycle only sets and clears mDirtyFlags under synchronized(this), with no view changes.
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

public class FragSocialSignupBindingImpl extends FragSocialSignupBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot numbers follow this table, not the parent's argument order. Example: R.id.and maps
        // to 18, and bindings[18] is the first argument passed up; R.id.scroll_view maps to 1, and
        // bindings[1] becomes scrollView, the 18th argument. Slot 0 stays free for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scroll_view, 1);
        sViewsWithIds.put(R.id.disneyLogo, 2);
        sViewsWithIds.put(R.id.headerTitleLabel, 3);
        sViewsWithIds.put(R.id.oneIdButton, 4);
        sViewsWithIds.put(R.id.oneIdImage, 5);
        sViewsWithIds.put(R.id.oneIdButtonText, 6);
        sViewsWithIds.put(R.id.facebookButton, 7);
        sViewsWithIds.put(R.id.facebookImage, 8);
        sViewsWithIds.put(R.id.facebookButtonText, 9);
        sViewsWithIds.put(R.id.googleButton, 10);
        sViewsWithIds.put(R.id.googleImage, 11);
        sViewsWithIds.put(R.id.googleButtonText, 12);
        sViewsWithIds.put(R.id.socialSignInAgreement, 13);
        sViewsWithIds.put(R.id.login, 14);
        sViewsWithIds.put(R.id.disney_terms, 15);
        sViewsWithIds.put(R.id.privacy_policy, 16);
        sViewsWithIds.put(R.id.privacy_notice, 17);
        sViewsWithIds.put(R.id.and, 18);
        sViewsWithIds.put(R.id.cookies_policy, 19);
    }
    @NonNull
    private final LinearLayout rootView;

    public FragSocialSignupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 20 covers the 19 mapped ids plus the root in slot 0; with sIncludes null, no
        // included layouts are expanded.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private FragSocialSignupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[18]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[19]
            , (android.widget.ImageView) bindings[2]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[15]
            , (android.widget.RelativeLayout) bindings[7]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.RelativeLayout) bindings[10]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[12]
            , (android.widget.ImageView) bindings[11]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[3]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[14]
            , (android.widget.RelativeLayout) bindings[4]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[17]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[16]
            , (android.widget.ScrollView) bindings[1]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[13]
            );
        // The root's tag held the layout marker that put it in slot 0; clearing it and calling
        // setRootTag leaves this binding stored on the root view instead.
        this.rootView = (android.widget.LinearLayout) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        // The field initializer has already set all bits by now; this lowers the flags to 1 and
        // asks for a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // The rebind request is made after the lock is released.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending means any bit set; this stays true from construction until the first
            // executeBindings pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every variableId is reported as accepted, and the value is not kept.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The parent was given 0 local fields, so no id can match and each notification returns
        // false.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Swapping the flags out under the lock keeps a concurrent invalidateAll from being
        // cleared unseen; the copied value updates no view.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
