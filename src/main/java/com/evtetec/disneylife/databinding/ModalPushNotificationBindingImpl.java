/*
 * Builds the concrete binding for modal_push_notification from an array of top-level views rather
 * than one root. mapBindings walks all of them into four slots; because sViewsWithIds is null,
 * each view lands at the index recorded in its binding tag, not at one looked up by id. Slots 0
 * and 1 are kept as private text views, and slots 2 and 3 become buttonOn and buttonOff. One dirty
 * flag, read and written while holding the instance lock, records whether a rebind is pending.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class ModalPushNotificationBindingImpl extends ModalPushNotificationBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Neither included layouts nor id lookups are used.
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final com.evtetec.disneylife.extensions.HorizonTextView mboundView0;
    @NonNull
    private final com.evtetec.disneylife.extensions.HorizonTextView mboundView1;

    public ModalPushNotificationBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // Four slots: two text views and two buttons.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 4, sIncludes, sViewsWithIds));
    }
    private ModalPushNotificationBindingImpl(android.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // roots[0] serves as the binding root; the button slots are crossed, so 3 is buttonOff and
        // 2 is buttonOn.
        super(bindingComponent, roots[0], 0
            , (com.evtetec.disneylife.extensions.HorizonButtonView) bindings[3]
            , (com.evtetec.disneylife.extensions.HorizonButtonView) bindings[2]
            );
        // Each mapped view has its tag cleared after mapping, the buttons here and the text views
        // below.
        this.buttonOff.setTag(null);
        this.buttonOn.setTag(null);
        this.mboundView0 = (com.evtetec.disneylife.extensions.HorizonTextView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.evtetec.disneylife.extensions.HorizonTextView) bindings[1];
        this.mboundView1.setTag(null);
        // setRootTag tags every view in roots with this binding, not only roots[0].
        setRootTag(roots);
        // The initial invalidation guarantees one rebind pass after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment suffices because a single bit is the only state kept.
                mDirtyFlags = 0x1L;
        }
        // The rebind request follows the flag update, outside the lock.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means pending; the field starts as all ones, so a new instance is pending
            // until its first executeBindings.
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
        // No observable fields are registered, so this never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and resetting the flag under one lock avoids losing a concurrent
            // invalidateAll; hasPendingBindings then reads false.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
