/*
 * Gives typed access to five views of the modal_signup_on_web layout: a HorizonButtonView button1,
 * an ImageView close, and three HorizonTextView fields, one of them named button2. It also
 * provides static factories that inflate that layout or wrap an existing view from it. Each
 * overload without a component uses DataBindingUtil's default component and delegates to the
 * overload that takes one. That overload casts the component and calls DataBindingUtil or
 * ViewDataBinding with R.layout.modal_signup_on_web. ModalSignupOnWebBindingImpl supplies the
 * views through the protected constructor.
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

public abstract class ModalSignupOnWebBinding extends ViewDataBinding {
  @NonNull
  public final HorizonButtonView button1;

  @NonNull
  public final HorizonTextView button2;

  @NonNull
  public final ImageView close;

  @NonNull
  public final HorizonTextView message;

  @NonNull
  public final HorizonTextView title;

  /**
   * The five views come from the subclass already resolved; the local field count is forwarded and
   * is 0 in ModalSignupOnWebBindingImpl.
   */
  protected ModalSignupOnWebBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      HorizonButtonView button1, HorizonTextView button2, ImageView close, HorizonTextView message,
      HorizonTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button1 = button1;
    this.button2 = button2;
    this.close = close;
    this.message = message;
    this.title = title;
  }

  @NonNull
  public static ModalSignupOnWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true the tree is added to root; otherwise root only provides layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ModalSignupOnWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A non-null component of the wrong type makes this cast throw ClassCastException.
    return DataBindingUtil.<ModalSignupOnWebBinding>inflate(inflater, R.layout.modal_signup_on_web, root, attachToRoot, (DataBindingComponent) component);
  }

  @NonNull
  public static ModalSignupOnWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ModalSignupOnWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a parent, the root view stays detached and gets no parent layout parameters.
    return DataBindingUtil.<ModalSignupOnWebBinding>inflate(inflater, R.layout.modal_signup_on_web, null, false, (DataBindingComponent) component);
  }

  public static ModalSignupOnWebBinding bind(@NonNull View view) {
    // This wraps a view already inflated from modal_signup_on_web instead of creating one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ModalSignupOnWebBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id determines which binding the library creates for view, and the result is cast
    // to this type.
    return (ModalSignupOnWebBinding)bind((DataBindingComponent) component, view, R.layout.modal_signup_on_web);
  }
}
