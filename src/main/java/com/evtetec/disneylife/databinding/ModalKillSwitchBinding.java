/*
 * Abstract binding for the modal_kill_switch layout: it exposes the layout's button, message and
 * title views as public final fields and offers static factories. The three-argument inflate and
 * one-argument bind add the library's default component. They then reach the deprecated overloads,
 * which cast the component and call DataBindingUtil or ViewDataBinding.bind with this layout's
 * fixed resource id. A concrete subclass builds the instance and passes in the three views it
 * found.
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

public abstract class ModalKillSwitchBinding extends ViewDataBinding {
    /**
     * Each view is set once by the constructor and annotated non-null; the subclass decides which
     * tree node goes in each field.
     */
    @NonNull
    public final HorizonButtonView killSwitchBtn;
    @NonNull
    public final HorizonTextView killSwitchMsg;
    @NonNull
    public final HorizonTextView killSwitchTitle;

    /**
     * _localFieldCount goes straight to ViewDataBinding as the number of observable fields to
     * track.
     */
    protected ModalKillSwitchBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                     HorizonButtonView killSwitchBtn, HorizonTextView killSwitchMsg, HorizonTextView killSwitchTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.killSwitchBtn = killSwitchBtn;
        this.killSwitchMsg = killSwitchMsg;
        this.killSwitchTitle = killSwitchTitle;
    }

    @NonNull
    public static ModalKillSwitchBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup root, boolean attachToRoot) {
        // The default component comes from the library's global setting, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalKillSwitchBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // A non-null bindingComponent of another type fails the cast with ClassCastException.
        return (ModalKillSwitchBinding)DataBindingUtil.<ModalKillSwitchBinding>inflate(inflater, R.layout.modal_kill_switch, root, attachToRoot, (DataBindingComponent) bindingComponent);
    }
    @NonNull
    public static ModalKillSwitchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalKillSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and no attach, so the caller must add the returned root to a
        // container itself.
        return (ModalKillSwitchBinding)DataBindingUtil.<ModalKillSwitchBinding>inflate(inflater, R.layout.modal_kill_switch, null, false, (DataBindingComponent) bindingComponent);
    }
    public static ModalKillSwitchBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ModalKillSwitchBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The resource id is fixed here, so view is treated as the root of a modal_kill_switch
        // tree.
        return (ModalKillSwitchBinding)bind((DataBindingComponent) bindingComponent, view, R.layout.modal_kill_switch);
    }
}
