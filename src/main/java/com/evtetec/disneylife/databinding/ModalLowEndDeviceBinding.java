/*
 * Abstract binding for the modal_low_end_device layout: it exposes an OK button and a text view as
 * public final fields and offers static factories. The convenience inflate and bind overloads add
 * the library's default component and delegate to the deprecated ones. Those cast the component
 * and call into the data binding library with this layout's fixed resource id. The concrete
 * subclass finds both views and hands them to the constructor.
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

public abstract class ModalLowEndDeviceBinding extends ViewDataBinding {
    /**
     * Set once by the constructor and annotated non-null, so the subclass must supply both views.
     */
    @NonNull
    public final HorizonButtonView lowEndModalOkButton;
    @NonNull
    public final HorizonTextView lowEndModalText;

    /**
     * _localFieldCount is passed to ViewDataBinding unchanged as the number of observable fields
     * to track.
     */
    protected ModalLowEndDeviceBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                       HorizonButtonView lowEndModalOkButton, HorizonTextView lowEndModalText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.lowEndModalOkButton = lowEndModalOkButton;
        this.lowEndModalText = lowEndModalText;
    }

    @NonNull
    public static ModalLowEndDeviceBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the caller adds the
        // view later.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalLowEndDeviceBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // bindingComponent is cast, so a non-null object of another type throws
        // ClassCastException.
        return (ModalLowEndDeviceBinding)DataBindingUtil.<ModalLowEndDeviceBinding>inflate(inflater, R.layout.modal_low_end_device, root, attachToRoot, (DataBindingComponent) bindingComponent);
    }
    @NonNull
    public static ModalLowEndDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalLowEndDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // No parent is given, so the layout parameters of the top XML element are not applied at
        // inflation.
        return (ModalLowEndDeviceBinding)DataBindingUtil.<ModalLowEndDeviceBinding>inflate(inflater, R.layout.modal_low_end_device, null, false, (DataBindingComponent) bindingComponent);
    }
    public static ModalLowEndDeviceBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ModalLowEndDeviceBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The layout id is fixed, so view is taken as the root of a modal_low_end_device tree.
        return (ModalLowEndDeviceBinding)bind((DataBindingComponent) bindingComponent, view, R.layout.modal_low_end_device);
    }
}
