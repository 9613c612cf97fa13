/*
 * Builds the side-menu binding: a 23-slot array is filled from one root view using a static table
 * of 22 ids, the slots are cast into the parent's fields, and the root LinearLayout is kept
 * privately. A single dirty flag is set by invalidateAll and cleared by executeBindings. No
 * variables or observables exist, so the rebind does nothing else.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.evtetec.disneylife.R;

public class SideMenuBindingImpl extends SideMenuBinding {

    /**
     * No included layouts exist, and sViewsWithIds gives each id-bearing view its slot in the
     * bindings array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // For example, R.id.side_menu_background maps to 1, so bindings[1] becomes
        // sideMenuBackground.
        sViewsWithIds.put(R.id.side_menu_background, 1);
        sViewsWithIds.put(R.id.profile_avatar_content, 2);
        sViewsWithIds.put(R.id.profile_avatar_background, 3);
        sViewsWithIds.put(R.id.profile_avatar, 4);
        sViewsWithIds.put(R.id.card_info_container, 5);
        sViewsWithIds.put(R.id.card_info, 6);
        sViewsWithIds.put(R.id.profile_display_name, 7);
        sViewsWithIds.put(R.id.profiles_return_container, 8);
        sViewsWithIds.put(R.id.profiles_return, 9);
        sViewsWithIds.put(R.id.scroll_view, 10);
        sViewsWithIds.put(R.id.side_menu_list, 11);
        // R.id.home_button maps to 12, and the constructor casts bindings[12] to SideMenuButton
        // for homeButton.
        sViewsWithIds.put(R.id.home_button, 12);
        sViewsWithIds.put(R.id.side_menu_divider, 13);
        sViewsWithIds.put(R.id.messages_button, 14);
        sViewsWithIds.put(R.id.message_counter, 15);
        sViewsWithIds.put(R.id.favourites_button, 16);
        sViewsWithIds.put(R.id.downloads_button, 17);
        sViewsWithIds.put(R.id.download_counter, 18);
        sViewsWithIds.put(R.id.my_profile_button, 19);
        sViewsWithIds.put(R.id.parental_controls_button, 20);
        sViewsWithIds.put(R.id.settings_button, 21);
        // The highest slot is 22, so with slot 0 for the root the array needs 23 entries.
        sViewsWithIds.put(R.id.help_button, 22);
    }

    /**
     * Starts as all ones so hasPendingBindings is true before invalidateAll runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * The root view from slot 0; the parent class has no field for it, so it lives here.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public SideMenuBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Takes a single root View, unlike bindings built from an array of top-level views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private SideMenuBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's alphabetical parameter order, so the slot numbers jump
        // around; for example, cardInfo comes first but reads slot 6.
        super(bindingComponent, root, 0
            , (com.android.volley.toolbox.NetworkImageView) bindings[6]
            , (android.widget.FrameLayout) bindings[5]
            , (com.evtetec.disneylife.views.controls.DownloadCounter) bindings[18]
            , (com.evtetec.disneylife.views.controls.SideMenuButton) bindings[17]
            , (com.evtetec.disneylife.views.controls.SideMenuButton) bindings[16]
            , (com.evtetec.disneylife.views.controls.SideMenuButton) bindings[22]
            , (com.evtetec.disneylife.views.controls.SideMenuButton) bindings[12]
            , (com.evtetec.disneylife.views.controls.MessageCounter) bindings[15]
            , (com.evtetec.disneylife.views.controls.SideMenuButton) bindings[14]
            , (com.evtetec.disneylife.views.controls.SideMenuButton) bindings[19]
            , (com.evtetec.disneylife.views.controls.SideMenuButton) bindings[20]
            , (com.evtetec.disneylife.views.controls.images.RoundedCornerNetworkImageView) bindings[4]
            , (com.evtetec.disneylife.views.controls.images.RoundedCornerNetworkImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.evtetec.disneylife.extensions.HorizonTextView) bindings[7]
            , (com.android.volley.toolbox.NetworkImageView) bindings[9]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.ScrollView) bindings[10]
            , (com.evtetec.disneylife.views.controls.SideMenuButton) bindings[21]
            , (com.android.volley.toolbox.NetworkImageView) bindings[1]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.LinearLayout) bindings[11]
            );
        // Slot 0 is absent from the id table, so it holds the root view found through its binding
        // tag.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Only the root carried a binding tag, so only its tag is cleared, which leaves it free
        // for other use.
        this.mboundView0.setTag(null);

        // Marks the root with this binding so later lookups on it return this instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets the only flag bit, then requestRebind schedules executeBindings.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value means bindings are pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound, so executing only clears the flag.
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no change ever requests a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist; every id and value is ignored and true is returned.
        return true;
    }

}
