/*
 * Gives typed access to the two text views and two buttons of the downloads_access_modal layout.
 * Every static inflate and bind overload ends in DataBindingUtil with
 * R.layout.downloads_access_modal. The shorter forms fill in DataBindingUtil's default
 * DataBindingComponent. The four final fields are set only once, by the protected constructor,
 * which the Impl subclass calls with the views it has collected.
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

/**
 * Abstract, so an instance always comes from a subclass that supplies the four views through the
 * constructor below.
 */
public abstract class DownloadsAccessModalBinding extends ViewDataBinding {
  @NonNull
  public final HorizonTextView downloadsAccessMessage;

  @NonNull
  public final HorizonTextView downloadsAccessTitle;

  @NonNull
  public final HorizonButtonView goToDownloads;

  @NonNull
  public final HorizonButtonView login;

  protected DownloadsAccessModalBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      HorizonTextView downloadsAccessMessage, HorizonTextView downloadsAccessTitle,
      HorizonButtonView goToDownloads, HorizonButtonView login) {
    // The Impl subclass passes 0 as the local field count, so the binding tracks no observable
    // fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.downloadsAccessMessage = downloadsAccessMessage;
    this.downloadsAccessTitle = downloadsAccessTitle;
    this.goToDownloads = goToDownloads;
    this.login = login;
  }

  @NonNull
  public static DownloadsAccessModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument overload with the default component: the view is created under
    // root and is added to it only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.downloads_access_modal, viewGroup, attachToRoot, component)
   */
  @Deprecated
  @NonNull
  public static DownloadsAccessModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The Object argument is cast to DataBindingComponent: null passes through, and any other type
    // throws ClassCastException.
    return DataBindingUtil.<DownloadsAccessModalBinding>inflate(inflater, R.layout.downloads_access_modal, root, attachToRoot, (DataBindingComponent) component);
  }

  @NonNull
  public static DownloadsAccessModalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.downloads_access_modal, null, false, component)
   */
  @Deprecated
  @NonNull
  public static DownloadsAccessModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return DataBindingUtil.<DownloadsAccessModalBinding>inflate(inflater, R.layout.downloads_access_modal, null, false, (DataBindingComponent) component);
  }

  public static DownloadsAccessModalBinding bind(@NonNull View view) {
    // Builds the binding for a view that was already inflated from this layout, instead of
    // creating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static DownloadsAccessModalBinding bind(@NonNull View view, @Nullable Object component) {
    // Same cast rule for component as in inflate; the inherited bind result is then cast back to
    // this class.
    return (DownloadsAccessModalBinding)bind((DataBindingComponent) component, view, R.layout.downloads_access_modal);
  }
}
