/*
 * Gives typed access to the download modal layout: a title and a description HorizonTextView, plus
 * cancel, delete, pause and resume HorizonButtonViews. The views are reached either by inflating
 * modal_download or by binding a view already inflated from it. Factories without a component
 * argument supply DataBindingUtil's default component and defer to the deprecated overloads, which
 * call DataBindingUtil.inflate or ViewDataBinding.bind with the layout id. All six fields are
 * final, so they keep pointing at the same views for the binding's lifetime.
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

public abstract class ModalDownloadBinding extends ViewDataBinding {
    @NonNull
    public final HorizonButtonView downloadCancel;
    @NonNull
    public final HorizonButtonView downloadDelete;
    @NonNull
    public final HorizonTextView downloadDesc;
    @NonNull
    public final HorizonButtonView downloadPause;
    @NonNull
    public final HorizonButtonView downloadResume;
    @NonNull
    public final HorizonTextView downloadTitle;
    /**
     * The parameters arrive in alphabetical order, not layout order. A subclass must therefore map
     * each located view to the matching parameter, as ModalDownloadBindingImpl does with its slot
     * indices.
     */
    protected ModalDownloadBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , HorizonButtonView downloadCancel, HorizonButtonView downloadDelete, HorizonTextView downloadDesc
        , HorizonButtonView downloadPause, HorizonButtonView downloadResume, HorizonTextView downloadTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.downloadCancel = downloadCancel;
        this.downloadDelete = downloadDelete;
        this.downloadDesc = downloadDesc;
        this.downloadPause = downloadPause;
        this.downloadResume = downloadResume;
        this.downloadTitle = downloadTitle;
    }
    @NonNull
    public static ModalDownloadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The default component may be null if none was ever registered with DataBindingUtil, and
        // the deprecated overload accepts that.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalDownloadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Passing true for attachToRoot with a null root adds nothing, because there is no parent
        // to attach to.
        return DataBindingUtil.inflate(inflater, R.layout.modal_download, root, attachToRoot, (DataBindingComponent) component);
    }
    @NonNull
    public static ModalDownloadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ModalDownloadBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The view is inflated with no parent, so the caller places it, for example as the content
        // of a dialog.
        return DataBindingUtil.inflate(inflater, R.layout.modal_download, null, false, (DataBindingComponent) component);
    }
    public static ModalDownloadBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ModalDownloadBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the view having been inflated from modal_download, so that
        // ViewDataBinding.bind resolves this layout id to this binding type.
        return (ModalDownloadBinding)bind((DataBindingComponent) component, view, R.layout.modal_download);
    }
}
