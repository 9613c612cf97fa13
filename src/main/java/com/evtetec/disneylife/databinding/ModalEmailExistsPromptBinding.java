/*
 * Gives typed access to the prompt layout modal_email_exists_prompt: a close ImageView, a confirm
 * HorizonButtonView, a body HorizonTextView and a title HorizonTextView. Instances come from
 * inflating the layout or from binding an existing view of it. Each convenience overload fills in
 * DataBindingUtil's default component and calls the deprecated overload with an explicit
 * component, which does the actual inflate or bind. The four fields are final and assigned once by
 * the constructor from the views a subclass located.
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

public abstract class ModalEmailExistsPromptBinding extends ViewDataBinding {
    @NonNull
    public final ImageView close;
    @NonNull
    public final HorizonButtonView signUpEmailExistsPromptConfirmID;
    @NonNull
    public final HorizonTextView signUpEmailExistsPromptTextID;
    @NonNull
    public final HorizonTextView signUpEmailExistsPromptTextTitleID;
    /**
     * _localFieldCount is forwarded unchanged. ModalEmailExistsPromptBindingImpl passes 0 because
     * it observes no objects.
     */
    protected ModalEmailExistsPromptBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ImageView close, HorizonButtonView signUpEmailExistsPromptConfirmID, HorizonTextView signUpEmailExistsPromptTextID
        , HorizonTextView signUpEmailExistsPromptTextTitleID
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.close = close;
        this.signUpEmailExistsPromptConfirmID = signUpEmailExistsPromptConfirmID;
        this.signUpEmailExistsPromptTextID = signUpEmailExistsPromptTextID;
        this.signUpEmailExistsPromptTextTitleID = signUpEmailExistsPromptTextTitleID;
    }
    @NonNull
    public static ModalEmailExistsPromptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // This forwards to the four-argument overload, so both paths inflate the same
        // modal_email_exists_prompt layout.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalEmailExistsPromptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // A component argument that is not a DataBindingComponent fails the cast with
        // ClassCastException before inflation starts.
        return DataBindingUtil.inflate(inflater, R.layout.modal_email_exists_prompt, root, attachToRoot, (DataBindingComponent) component);
    }
    @NonNull
    public static ModalEmailExistsPromptBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalEmailExistsPromptBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With a null parent and attachToRoot false, the returned root view has no parent until
        // the caller attaches it.
        return DataBindingUtil.inflate(inflater, R.layout.modal_email_exists_prompt, null, false, (DataBindingComponent) component);
    }
    public static ModalEmailExistsPromptBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ModalEmailExistsPromptBinding bind(@NonNull View view, @Nullable Object component) {
        // ViewDataBinding.bind resolves the binding from the layout id, and the result is cast to
        // this type.
        return (ModalEmailExistsPromptBinding)bind((DataBindingComponent) component, view, R.layout.modal_email_exists_prompt);
    }
}
