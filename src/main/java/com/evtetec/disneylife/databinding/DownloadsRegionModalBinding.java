/*
 * Gives typed access to the region message, region title and two buttons of the
 * downloads_region_modal layout. Each static inflate and bind overload ends in DataBindingUtil
 * with R.layout.downloads_region_modal. The shorter forms use DataBindingUtil's default
 * DataBindingComponent. The four final fields are filled once, by the protected constructor, which
 * the Impl subclass calls with the views it has found.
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
 * Abstract: every instance comes from a subclass that supplies the four views through the
 * constructor below.
 */
public abstract class DownloadsRegionModalBinding extends ViewDataBinding {
  @NonNull
  public final HorizonTextView downloadsRegionMessage;

  @NonNull
  public final HorizonTextView downloadsRegionTitle;

  @NonNull
  public final HorizonButtonView goToDownloads;

  @NonNull
  public final HorizonButtonView ok;

  protected DownloadsRegionModalBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      HorizonTextView downloadsRegionMessage, HorizonTextView downloadsRegionTitle,
      HorizonButtonView goToDownloads, HorizonButtonView ok) {
    // The Impl passes 0 as the local field count, so no observable fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.downloadsRegionMessage = downloadsRegionMessage;
    this.downloadsRegionTitle = downloadsRegionTitle;
    this.goToDownloads = goToDownloads;
    this.ok = ok;
  }

  @NonNull
  public static DownloadsRegionModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; root is the parent used for inflation, and the view
    // joins it only if attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.downloads_region_modal, viewGroup, attachToRoot, component)
   */
  @Deprecated
  @NonNull
  public static DownloadsRegionModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The Object component is cast to DataBindingComponent: null is accepted, and any other type
    // throws ClassCastException.
    return DataBindingUtil.<DownloadsRegionModalBinding>inflate(inflater, R.layout.downloads_region_modal, root, attachToRoot, (DataBindingComponent) component);
  }

  @NonNull
  public static DownloadsRegionModalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.downloads_region_modal, null, false, component)
   */
  @Deprecated
  @NonNull
  public static DownloadsRegionModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return DataBindingUtil.<DownloadsRegionModalBinding>inflate(inflater, R.layout.downloads_region_modal, null, false, (DataBindingComponent) component);
  }

  public static DownloadsRegionModalBinding bind(@NonNull View view) {
    // Wraps a view already inflated from this layout rather than creating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static DownloadsRegionModalBinding bind(@NonNull View view, @Nullable Object component) {
    // Same component cast as in inflate; the inherited bind result is then cast back to this
    // class.
    return (DownloadsRegionModalBinding)bind((DataBindingComponent) component, view, R.layout.downloads_region_modal);
  }
}
