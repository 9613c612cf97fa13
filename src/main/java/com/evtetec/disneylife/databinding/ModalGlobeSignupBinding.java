/*
 * Abstract binding for the modal_globe_signup layout: it exposes five of the layout's views as
 * public final fields and offers static factories for building the binding. The inflate overloads
 * that take no component fill in the library's default component and fall through to
 * DataBindingUtil.inflate with this layout's resource id. The bind overloads do the same for a
 * view that has already been inflated. A concrete subclass supplies the views to the constructor
 * after pulling them from the tree.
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
import android.widget.ImageView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonButtonView;
import com.evtetec.disneylife.extensions.HorizonTextView;

public abstract class ModalGlobeSignupBinding extends ViewDataBinding {
    /**
     * Each view field is assigned once in the constructor and is annotated non-null, so the
     * subclass must pass a real view for each.
     */
    @NonNull
    public final HorizonButtonView button1;
    @NonNull
    public final HorizonTextView button2;
    @NonNull
    public final ImageView close;
    @NonNull
    public final HorizonTextView message;
    @NonNull
    public final HorizonTextView title;

    /**
     * _localFieldCount is the number of observable fields the parent class will track; it is
     * passed through unchanged.
     */
    protected ModalGlobeSignupBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                      HorizonButtonView button1, HorizonTextView button2, ImageView close, HorizonTextView message,
                                      HorizonTextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.button1 = button1;
        this.button2 = button2;
        this.close = close;
        this.message = message;
        this.title = title;
    }

    @NonNull
    public static ModalGlobeSignupBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated tree is added to root; with false, root only lends
        // layout parameters to the tree's top view.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalGlobeSignupBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // bindingComponent is cast, so a non-null value that is not a DataBindingComponent throws
        // ClassCastException here.
        return (ModalGlobeSignupBinding)DataBindingUtil.<ModalGlobeSignupBinding>inflate(inflater, R.layout.modal_globe_signup, root, attachToRoot, (DataBindingComponent) bindingComponent);
    }
    @NonNull
    public static ModalGlobeSignupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalGlobeSignupBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With no parent, the top view's layout parameters from XML are not resolved until it is
        // added to a container.
        return (ModalGlobeSignupBinding)DataBindingUtil.<ModalGlobeSignupBinding>inflate(inflater, R.layout.modal_globe_signup, null, false, (DataBindingComponent) bindingComponent);
    }
    public static ModalGlobeSignupBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ModalGlobeSignupBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The layout id is fixed, so view is treated as the root of a modal_globe_signup tree.
        return (ModalGlobeSignupBinding)bind((DataBindingComponent) bindingComponent, view, R.layout.modal_globe_signup);
    }
}
