/*
 * Builds the more-info binding: it maps the layout's views into an 11-slot array using a static
 * id-to-slot table, passes them to the parent class and tracks a single dirty flag. No variables
 * or observables are bound, so the rebind cycle only clears that flag.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.evtetec.disneylife.R;

public class MoreInfoModalBindingImpl extends MoreInfoModalBinding {

    /**
     * No included layouts exist, so sIncludes stays null, while sViewsWithIds tells mapBindings
     * which slot each id-bearing view fills.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // For example, R.id.close maps to 10, so the constructor casts bindings[10] to the
        // ImageView stored in close.
        sViewsWithIds.put(R.id.content, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.info, 3);
        sViewsWithIds.put(R.id.description, 4);
        sViewsWithIds.put(R.id.leftContent, 5);
        sViewsWithIds.put(R.id.rightContent, 6);
        sViewsWithIds.put(R.id.characterFacts, 7);
        sViewsWithIds.put(R.id.loading, 8);
        sViewsWithIds.put(R.id.characterFactsImage, 9);
        sViewsWithIds.put(R.id.close, 10);
    }

    /**
     * Starts nonzero so hasPendingBindings is true before invalidateAll runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public MoreInfoModalBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // Sizes the array at 11, the ten id-mapped slots 1 to 10 plus slot 0.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 11, sIncludes, sViewsWithIds));
    }
    private MoreInfoModalBindingImpl(android.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Slot 0, which is absent from the id table, becomes the ScrollView; the other arguments
        // pick their slots from sViewsWithIds in the parent's alphabetical order.
        super(bindingComponent, roots[0], 0
            , (android.widget.RelativeLayout) bindings[7]
            , (com.android.volley.toolbox.NetworkImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.LinearLayout) bindings[1]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ProgressBar) bindings[8]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ScrollView) bindings[0]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[2]
            );
        // Only slot 0 is found through a binding tag, so only its tag is cleared.
        this.scrollView.setTag(null);

        // Marks the roots with this binding so later lookups return this instance.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets the sole flag bit, then schedules executeBindings through requestRebind.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag means work is pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound, so executing only resets the flag to zero.
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no change causes a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist; every id and value is ignored and true is reported.
        return true;
    }

}
