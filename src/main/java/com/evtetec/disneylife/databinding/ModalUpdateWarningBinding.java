/*
 * Exposes the four views of the modal_update_warning layout (a title, a message and two buttons)
 * as typed fields, and offers static entry points that either inflate that layout or wrap a view
 * already inflated from it. Each overload without a component argument fetches DataBindingUtil's
 * default component and forwards to its Object-typed twin. That twin casts the component back and
 * hands the work to DataBindingUtil or ViewDataBinding. A concrete subclass fills the fields, so
 * the constructor's parameter order is the contract between the two classes.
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

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonButtonView;
import com.evtetec.disneylife.extensions.HorizonTextView;

public abstract class ModalUpdateWarningBinding extends ViewDataBinding {

    /**
     * Each view field is final and set once in the constructor, and the annotations promise
     * non-null values, so callers can use them without checks once inflate or bind returns.
     */
    @NonNull
    public final HorizonTextView updateMsg;
    @NonNull
    public final HorizonButtonView updateWarningBtn1;
    @NonNull
    public final HorizonButtonView updateWarningBtn2;
    @NonNull
    public final HorizonTextView updateWarningTitle;

    /**
     * Passes the component, root and observable-field count up to ViewDataBinding, then stores
     * each view; a subclass must supply the views in exactly this parameter order or the fields
     * receive the wrong views.
     */
    protected ModalUpdateWarningBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                        HorizonTextView updateMsg, HorizonButtonView updateWarningBtn1,
                                        HorizonButtonView updateWarningBtn2, HorizonTextView updateWarningTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.updateMsg = updateMsg;
        this.updateWarningBtn1 = updateWarningBtn1;
        this.updateWarningBtn2 = updateWarningBtn2;
        this.updateWarningTitle = updateWarningTitle;
    }

    /**
     * Follows LayoutInflater rules: with attachToRoot false a non-null root only supplies layout
     * parameters, while with true the inflated layout is added to root.
     */
    @NonNull
    public static ModalUpdateWarningBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static ModalUpdateWarningBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                    boolean attachToRoot, @Nullable Object component) {
        // The cast throws ClassCastException for a non-null object that is not a
        // DataBindingComponent, while null passes the cast unchanged.
        return DataBindingUtil.<ModalUpdateWarningBinding>inflate(inflater, R.layout.modal_update_warning,
                                                                          root, attachToRoot, (DataBindingComponent) component);
    }

    /**
     * Inflates with no parent, so the result is detached and gets no layout parameters from a
     * parent.
     */
    @NonNull
    public static ModalUpdateWarningBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static ModalUpdateWarningBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return DataBindingUtil.<ModalUpdateWarningBinding>inflate(inflater, R.layout.modal_update_warning,
                    null, false, (DataBindingComponent) component);
    }

    /**
     * Inflates nothing: the view must already come from modal_update_warning, and the layout id
     * tells the library which binding to build for it.
     */
    public static ModalUpdateWarningBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    public static ModalUpdateWarningBinding bind(@NonNull View view, @Nullable Object component) {
        // The explicit cast narrows the ViewDataBinding returned by the inherited helper to this
        // type.
        return (ModalUpdateWarningBinding)bind((DataBindingComponent) component, view, R.layout.modal_update_warning);
    }
}
