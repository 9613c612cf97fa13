/*
 * Gives typed access to the age-gate modal layout, with its birthday Input and confirm
 * HorizonTextView, either by inflating the layout or by wrapping a view already inflated from it.
 * Each overload without a component argument passes DataBindingUtil's default component to its
 * deprecated twin. Those twins hand the modal_age_gate layout id to DataBindingUtil.inflate or to
 * ViewDataBinding.bind. Both view fields are final and set once in the constructor.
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
import com.evtetec.disneylife.extensions.HorizonTextView;
import com.evtetec.disneylife.views.controls.Input;

public abstract class ModalAgeGateBinding extends ViewDataBinding {
    @NonNull
    public final Input birthday;
    @NonNull
    public final HorizonTextView confirm;
    /**
     * Subclasses pass in the views they located. _localFieldCount goes to ViewDataBinding as the
     * number of observed objects, which ModalAgeGateBindingImpl sets to 0.
     */
    protected ModalAgeGateBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , Input birthday, HorizonTextView confirm
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.birthday = birthday;
        this.confirm = confirm;
    }
    @NonNull
    public static ModalAgeGateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalAgeGateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The component is cast without a check, so a non-null argument of another type throws
        // ClassCastException, while null passes through.
        return DataBindingUtil.inflate(inflater, R.layout.modal_age_gate, root, attachToRoot, (DataBindingComponent) component);
    }
    @NonNull
    public static ModalAgeGateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalAgeGateBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With a null parent and attachToRoot false, the new view stays detached, and the caller
        // must add it to a hierarchy.
        return DataBindingUtil.inflate(inflater, R.layout.modal_age_gate, null, false, (DataBindingComponent) component);
    }
    public static ModalAgeGateBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ModalAgeGateBinding bind(@NonNull View view, @Nullable Object component) {
        // The result of ViewDataBinding.bind is looked up by the modal_age_gate layout id and then
        // cast to this type.
        return (ModalAgeGateBinding)bind((DataBindingComponent) component, view, R.layout.modal_age_gate);
    }
}
