/*
 * Concrete binding for frag_social_signup_welcome, whose root is a ScrollView rather than a
 * LinearLayout. Construction maps the 13 named views into array slots through the id table, passes
 * them to the parent in its parameter order and keeps slot 0 as rootScrollView. With no variables
 * or observed fields, the rebind cycle only raises and lowers mDirtyFlags under
 * synchronized(this).
 */
package com.evtetec.disneylife.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.evtetec.disneylife.R;

public class FragSocialSignupWelcomeBindingImpl extends FragSocialSignupWelcomeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root, so ids are numbered from 1. Example: R.id.billingMethodText maps to
        // 9, and bindings[9] becomes the first argument to the parent, billingMethodText.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.headerTitleLabel, 1);
        sViewsWithIds.put(R.id.welcomeImage, 2);
        sViewsWithIds.put(R.id.socialSignUpType, 3);
        sViewsWithIds.put(R.id.emailContainer, 4);
        sViewsWithIds.put(R.id.socialSignUpEmailEditText, 5);
        sViewsWithIds.put(R.id.memberEditRightIcon, 6);
        sViewsWithIds.put(R.id.emailContainerBackground, 7);
        sViewsWithIds.put(R.id.billingMethodTitle, 8);
        sViewsWithIds.put(R.id.billingMethodText, 9);
        sViewsWithIds.put(R.id.checkboxContainer, 10);
        sViewsWithIds.put(R.id.welcomeInfo, 11);
        sViewsWithIds.put(R.id.marketingCheckbox, 12);
        sViewsWithIds.put(R.id.continueButton, 13);
    }
    @NonNull
    private final android.widget.ScrollView rootScrollView;

    public FragSocialSignupWelcomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Fourteen slots: 13 mapped ids plus the root; sIncludes is null, so no included layouts
        // are resolved.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private FragSocialSignupWelcomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[9]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[8]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.Button) bindings[13]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[7]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[1]
            , (android.support.v7.widget.AppCompatCheckBox) bindings[12]
            , (android.widget.ImageView) bindings[6]
            , (com.evtetec.disneylife.views.controls.Input) bindings[5]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[11]
            );
        // The cast requires the layout root to be a ScrollView, or ClassCastException is thrown;
        // clearing its tag and calling setRootTag replaces the layout marker with this binding.
        this.rootScrollView = (android.widget.ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 1 and schedules a binding pass.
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
            // Any set bit counts, so a new binding reports pending work until executeBindings
            // clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts any variableId as set while storing nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields registered, every notification returns false.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The read and reset share one lock, so an invalidateAll that comes later keeps its flag;
        // the value read drives no update.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
