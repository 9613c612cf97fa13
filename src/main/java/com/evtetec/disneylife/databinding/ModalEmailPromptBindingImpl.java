/*
 * Binding for an email prompt modal that only holds view references; it has no variables and no
 * expressions. The constructor asks the data binding library to collect four tagged views into an
 * array. It passes three of them to the parent class, keeps the fourth itself, clears their tags
 * and marks the binding dirty. invalidateAll, hasPendingBindings and executeBindings share
 * mDirtyFlags under this object's lock, and a rebind only resets those flags.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.evtetec.disneylife.extensions.HorizonButtonView;
import com.evtetec.disneylife.extensions.HorizonTextView;
import com.evtetec.disneylife.views.controls.Input;

public class ModalEmailPromptBindingImpl extends ModalEmailPromptBinding  {

    /**
     * Both tables are null, so no slot is filled through an included layout or through an id
     * alone; every slot comes from a binding tag in the layout.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final HorizonTextView mboundView1;

    public ModalEmailPromptBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // Size 4 covers slots 0 to 3, the highest slot read below.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 4, sIncludes, sViewsWithIds));
    }
    private ModalEmailPromptBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0] /*root*/, 0
            , (ImageView) bindings[0]
            , (HorizonButtonView) bindings[3]
            , (Input) bindings[2]
            );
        // The tags only marked views for mapBindings; once the views sit in the array they are
        // cleared.
        this.close.setTag(null);
        this.confirm.setTag(null);
        this.email.setTag(null);
        this.mboundView1 = (HorizonTextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(roots);
        // Sets flag 0x1 and schedules the first rebind.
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
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are read and zeroed together under the lock, so an invalidateAll from another
        // thread lands either before or after this batch.
        long dirtyFlags = 0;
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
