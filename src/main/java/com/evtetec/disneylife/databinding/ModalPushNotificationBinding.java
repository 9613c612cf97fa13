/*
 * Exposes the two HorizonButtonView views of the modal_push_notification layout, buttonOff and
 * buttonOn, and provides static factories to inflate that layout or wrap a view already built from
 * it. The overloads without a component take DataBindingUtil's default component and delegate to
 * the overloads that accept one. Those overloads cast the component and call
 * DataBindingUtil.inflate or ViewDataBinding.bind with the layout id.
 * ModalPushNotificationBindingImpl supplies both buttons through the protected constructor once it
 * has mapped the views.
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

public abstract class ModalPushNotificationBinding extends ViewDataBinding {
  @NonNull
  public final HorizonButtonView buttonOff;

  @NonNull
  public final HorizonButtonView buttonOn;

  /**
   * The buttons are already resolved by the subclass; the local field count is forwarded unchanged
   * and is 0 for ModalPushNotificationBindingImpl.
   */
  protected ModalPushNotificationBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      HorizonButtonView buttonOff, HorizonButtonView buttonOn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonOff = buttonOff;
    this.buttonOn = buttonOn;
  }

  @NonNull
  public static ModalPushNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // If attachToRoot is true, the new tree is added to root; if false, root only lends its layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ModalPushNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A component of any type other than DataBindingComponent fails this cast with
    // ClassCastException; null is cast without error.
    return DataBindingUtil.<ModalPushNotificationBinding>inflate(inflater, R.layout.modal_push_notification, root, attachToRoot, (DataBindingComponent) component);
  }

  @NonNull
  public static ModalPushNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ModalPushNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null as parent leaves the inflated view unattached and without layout parameters
    // from a parent.
    return DataBindingUtil.<ModalPushNotificationBinding>inflate(inflater, R.layout.modal_push_notification, null, false, (DataBindingComponent) component);
  }

  public static ModalPushNotificationBinding bind(@NonNull View view) {
    // No inflation happens here: the view must already come from modal_push_notification.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ModalPushNotificationBinding bind(@NonNull View view, @Nullable Object component) {
    // The library picks the binding for view by the given layout id; the returned object is cast
    // to this type.
    return (ModalPushNotificationBinding)bind((DataBindingComponent) component, view, R.layout.modal_push_notification);
  }
}
