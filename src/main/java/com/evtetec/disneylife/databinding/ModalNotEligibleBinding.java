/*
 * Gives typed access to two views of the modal_not_eligible layout, a HorizonButtonView and a
 * HorizonTextView, and offers static factories that either inflate that layout or wrap a view tree
 * already built from it. Each overload without a component argument fetches DataBindingUtil's
 * default component and forwards to the overload that takes one. That overload casts the component
 * and passes the layout id to DataBindingUtil or ViewDataBinding. ModalNotEligibleBindingImpl
 * looks up the views and hands them in through the protected constructor.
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

public abstract class ModalNotEligibleBinding extends ViewDataBinding {
  @NonNull
  public final HorizonButtonView button;

  @NonNull
  public final HorizonTextView displayedMessage;

  /**
   * The views arrive already looked up by the subclass, and the local field count goes straight to
   * ViewDataBinding; ModalNotEligibleBindingImpl passes 0 because it observes nothing.
   */
  protected ModalNotEligibleBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      HorizonButtonView button, HorizonTextView displayedMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.displayedMessage = displayedMessage;
  }

  @NonNull
  public static ModalNotEligibleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters to the inflated view; with
    // true the inflated tree is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ModalNotEligibleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A non-null component that is not a DataBindingComponent makes this cast throw
    // ClassCastException, while null passes through.
    return DataBindingUtil.<ModalNotEligibleBinding>inflate(inflater, R.layout.modal_not_eligible, root, attachToRoot, (DataBindingComponent) component);
  }

  @NonNull
  public static ModalNotEligibleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ModalNotEligibleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the inflated root gets no layout parameters from a parent and is left
    // detached.
    return DataBindingUtil.<ModalNotEligibleBinding>inflate(inflater, R.layout.modal_not_eligible, null, false, (DataBindingComponent) component);
  }

  public static ModalNotEligibleBinding bind(@NonNull View view) {
    // Unlike inflate, bind builds no views; it wraps a tree already inflated from
    // modal_not_eligible.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ModalNotEligibleBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding to build for view, and the result is cast down
    // to this type.
    return (ModalNotEligibleBinding)bind((DataBindingComponent) component, view, R.layout.modal_not_eligible);
  }
}
