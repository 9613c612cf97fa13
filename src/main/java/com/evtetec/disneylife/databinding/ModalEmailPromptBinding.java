/*
 * Gives typed access to the email prompt layout: a close ImageView, a confirm HorizonButtonView
 * and an email Input. The binding is obtained by inflating modal_email_prompt or by binding a view
 * already inflated from it. Convenience overloads supply DataBindingUtil's default component and
 * call the deprecated overloads, which pass the layout id to DataBindingUtil.inflate or
 * ViewDataBinding.bind. The three final fields are set once in the constructor from views a
 * subclass provides.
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
import com.evtetec.disneylife.views.controls.Input;

public abstract class ModalEmailPromptBinding extends ViewDataBinding {
    @NonNull
    public final ImageView close;
    @NonNull
    public final HorizonButtonView confirm;
    @NonNull
    public final Input email;
    /**
     * _localFieldCount tells ViewDataBinding how many observed objects the subclass tracks.
     */
    protected ModalEmailPromptBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ImageView close, HorizonButtonView confirm, Input email
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.close = close;
        this.confirm = confirm;
        this.email = email;
    }
    @NonNull
    public static ModalEmailPromptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalEmailPromptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The component is cast without a check: null is allowed, but another type throws
        // ClassCastException.
        return DataBindingUtil.inflate(inflater, R.layout.modal_email_prompt, root, attachToRoot, (DataBindingComponent) component);
    }
    @NonNull
    public static ModalEmailPromptBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalEmailPromptBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The returned view has no parent, because the parent is null and attachToRoot is false.
        return DataBindingUtil.inflate(inflater, R.layout.modal_email_prompt, null, false, (DataBindingComponent) component);
    }
    public static ModalEmailPromptBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ModalEmailPromptBinding bind(@NonNull View view, @Nullable Object component) {
        // The binding comes from ViewDataBinding.bind using the modal_email_prompt layout id and
        // is cast to this type.
        return (ModalEmailPromptBinding)bind((DataBindingComponent) component, view, R.layout.modal_email_prompt);
    }
}
