/*
 * Exposes the two views of the side_menu_button layout, a Volley network image and a text label,
 * as typed fields, and offers static methods that inflate that layout or wrap an existing view of
 * it. The overloads without a component fetch DataBindingUtil's default component and forward to
 * their Object-typed twins. Those twins cast the component and delegate to DataBindingUtil or
 * ViewDataBinding. A subclass fills both fields through the protected constructor.
 */
package com.evtetec.disneylife.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonTextView;

public abstract class SideMenuButtonBinding extends ViewDataBinding {

    /**
     * Both fields are final, set once in the constructor and promised non-null after inflate or
     * bind.
     */
    @NonNull
    public final NetworkImageView sideMenuButtonImage;
    @NonNull
    public final HorizonTextView sideMenuButtonLabel;

    /**
     * Passes the component, root and observable-field count to ViewDataBinding, then stores the
     * image before the label; a subclass must keep that order.
     */
    protected SideMenuButtonBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                    NetworkImageView sideMenuButtonImage, HorizonTextView sideMenuButtonLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.sideMenuButtonImage = sideMenuButtonImage;
        this.sideMenuButtonLabel = sideMenuButtonLabel;
    }

    /**
     * Under LayoutInflater rules, a non-null root with attachToRoot false only supplies layout
     * parameters, while true adds the button to root.
     */
    @NonNull
    public static SideMenuButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static SideMenuButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                boolean attachToRoot, @Nullable Object component) {
        // A non-null component of the wrong type fails the cast with ClassCastException, while
        // null passes.
        return DataBindingUtil.<SideMenuButtonBinding>inflate(inflater, R.layout.side_menu_button,
                                                                      root, attachToRoot, (DataBindingComponent) component);
    }

    /**
     * The inflated button is detached and gets no layout parameters from a parent.
     */
    @NonNull
    public static SideMenuButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static SideMenuButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Equivalent to the four-argument version with a null root and attachToRoot false.
        return DataBindingUtil.<SideMenuButtonBinding>inflate(inflater, R.layout.side_menu_button,
                                                                      null, false, (DataBindingComponent) component);
    }

    /**
     * Wraps a view already inflated from side_menu_button; the layout id tells the library which
     * binding to create.
     */
    public static SideMenuButtonBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    public static SideMenuButtonBinding bind(@NonNull View view, @Nullable Object component) {
        // Narrows the inherited helper's ViewDataBinding result to this type.
        return (SideMenuButtonBinding)bind((DataBindingComponent) component, view, R.layout.side_menu_button);
    }
}
