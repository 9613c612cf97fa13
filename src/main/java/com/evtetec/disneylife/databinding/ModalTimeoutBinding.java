/*
 * Exposes the retryButton of the modal_timeout layout, its one public view, and provides static
 * factories to inflate that layout or bind an existing view built from it. The overloads without a
 * component fetch DataBindingUtil's default component and forward to the overload that takes one.
 * That overload casts the component and passes R.layout.modal_timeout to DataBindingUtil or
 * ViewDataBinding. ModalTimeoutBindingImpl resolves the button and passes it to the protected
 * constructor.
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

public abstract class ModalTimeoutBinding extends ViewDataBinding {
  @NonNull
  public final HorizonButtonView retryButton;

  /**
   * The button is already found by the subclass; the local field count is 0 from
   * ModalTimeoutBindingImpl.
   */
  protected ModalTimeoutBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      HorizonButtonView retryButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.retryButton = retryButton;
  }

  @NonNull
  public static ModalTimeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root receives the tree when attachToRoot is true, or only lends layout parameters when it is
    // false.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ModalTimeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast throws ClassCastException if component is non-null and not a DataBindingComponent.
    return DataBindingUtil.<ModalTimeoutBinding>inflate(inflater, R.layout.modal_timeout, root, attachToRoot, (DataBindingComponent) component);
  }

  @NonNull
  public static ModalTimeoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ModalTimeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the new view is left unattached and without parent layout parameters.
    return DataBindingUtil.<ModalTimeoutBinding>inflate(inflater, R.layout.modal_timeout, null, false, (DataBindingComponent) component);
  }

  public static ModalTimeoutBinding bind(@NonNull View view) {
    // This binds a tree already inflated from modal_timeout rather than inflating it.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ModalTimeoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The library uses the layout id to choose the binding for view, and the result is cast to
    // this type.
    return (ModalTimeoutBinding)bind((DataBindingComponent) component, view, R.layout.modal_timeout);
  }
}
