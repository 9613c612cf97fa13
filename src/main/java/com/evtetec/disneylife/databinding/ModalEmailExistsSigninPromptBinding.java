/*
 * Gives typed access to modal_email_exists_signin_prompt: a close ImageView, a confirm
 * HorizonButtonView, and a body and a title HorizonTextView. The same set of fields and factories
 * serves a second prompt layout. Callers inflate with or without a parent, or bind an already
 * inflated view. Overloads lacking a component supply DataBindingUtil's default one and defer to
 * the deprecated overloads, which invoke DataBindingUtil.inflate or ViewDataBinding.bind with the
 * layout id. The fields are final, set once by the constructor from views supplied by a subclass.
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

public abstract class ModalEmailExistsSigninPromptBinding extends ViewDataBinding {
    @NonNull
    public final ImageView close;
    @NonNull
    public final HorizonButtonView signInEmailExistsPromptConfirmID;
    @NonNull
    public final HorizonTextView signInEmailExistsPromptTextID;
    @NonNull
    public final HorizonTextView signInEmailExistsPromptTextTitleID;
    /**
     * Views are passed in alphabetical parameter order. ModalEmailExistsSigninPromptBindingImpl
     * maps its slot indices onto this order.
     */
    protected ModalEmailExistsSigninPromptBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ImageView close, HorizonButtonView signInEmailExistsPromptConfirmID, HorizonTextView signInEmailExistsPromptTextID
        , HorizonTextView signInEmailExistsPromptTextTitleID
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.close = close;
        this.signInEmailExistsPromptConfirmID = signInEmailExistsPromptConfirmID;
        this.signInEmailExistsPromptTextID = signInEmailExistsPromptTextID;
        this.signInEmailExistsPromptTextTitleID = signInEmailExistsPromptTextTitleID;
    }
    @NonNull
    public static ModalEmailExistsSigninPromptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The default component can be null, and it is passed on as is.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalEmailExistsSigninPromptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true, the inflated layout is added to root as part of inflation.
        return DataBindingUtil.inflate(inflater, R.layout.modal_email_exists_signin_prompt, root, attachToRoot, (DataBindingComponent) component);
    }
    @NonNull
    public static ModalEmailExistsSigninPromptBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalEmailExistsSigninPromptBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The root view is left without a parent, ready to be set as dialog or container content
        // by the caller.
        return DataBindingUtil.inflate(inflater, R.layout.modal_email_exists_signin_prompt, null, false, (DataBindingComponent) component);
    }
    public static ModalEmailExistsSigninPromptBinding bind(@NonNull View view) {
        // The default component is forwarded, so this overload behaves like the deprecated one
        // called with that component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ModalEmailExistsSigninPromptBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view came from modal_email_exists_signin_prompt, so that bind
        // produces this binding type.
        return (ModalEmailExistsSigninPromptBinding)bind((DataBindingComponent) component, view, R.layout.modal_email_exists_signin_prompt);
    }
}
