/*
 * Holds the three views of the modal_resume layout, two HorizonButtonView views (resumeRestart and
 * resumeResume) and a HorizonTextView title, and offers static factories that inflate that layout
 * or bind a view already built from it. The overloads without a component argument resolve
 * DataBindingUtil's default component and delegate to the overload that takes one. That overload
 * casts the component and passes R.layout.modal_resume to DataBindingUtil or ViewDataBinding.
 * ModalResumeBindingImpl maps the views and passes them to the protected constructor.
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

public abstract class ModalResumeBinding extends ViewDataBinding {
  @NonNull
  public final HorizonButtonView resumeRestart;

  @NonNull
  public final HorizonButtonView resumeResume;

  @NonNull
  public final HorizonTextView resumeTitle;

  /**
   * All three views are looked up by the subclass before this runs; the local field count passes
   * straight to ViewDataBinding and is 0 in ModalResumeBindingImpl.
   */
  protected ModalResumeBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      HorizonButtonView resumeRestart, HorizonButtonView resumeResume,
      HorizonTextView resumeTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.resumeRestart = resumeRestart;
    this.resumeResume = resumeResume;
    this.resumeTitle = resumeTitle;
  }

  @NonNull
  public static ModalResumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root gives layout parameters when attachToRoot is false, and receives the new tree as a
    // child when it is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ModalResumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast throws ClassCastException for a non-null component that is not a
    // DataBindingComponent.
    return DataBindingUtil.<ModalResumeBinding>inflate(inflater, R.layout.modal_resume, root, attachToRoot, (DataBindingComponent) component);
  }

  @NonNull
  public static ModalResumeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ModalResumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The new view gets no parent, so it is neither attached nor sized by parent layout
    // parameters.
    return DataBindingUtil.<ModalResumeBinding>inflate(inflater, R.layout.modal_resume, null, false, (DataBindingComponent) component);
  }

  public static ModalResumeBinding bind(@NonNull View view) {
    // bind reuses the given view tree instead of inflating modal_resume again.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ModalResumeBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding the library builds for view; the result is narrowed to
    // this type.
    return (ModalResumeBinding)bind((DataBindingComponent) component, view, R.layout.modal_resume);
  }
}
