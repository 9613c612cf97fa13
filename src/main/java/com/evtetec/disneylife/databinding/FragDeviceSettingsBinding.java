/*
 * Exposes the 25 views of the frag_device_settings layout as final public fields. These are
 * fifteen text views, three toggle buttons, two radio buttons, a seek bar with an image view and a
 * plain view, and two relative layouts. Static inflate and bind entry points all end in
 * DataBindingUtil with that layout id, the short forms using the default DataBindingComponent. The
 * concrete subclass fills the fields once through the protected constructor.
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonTextView;

public abstract class FragDeviceSettingsBinding extends ViewDataBinding {
  @NonNull
  public final HorizonTextView allocatedLimit;

  @NonNull
  public final HorizonTextView betterDesc;

  @NonNull
  public final HorizonTextView betterText;

  @NonNull
  public final HorizonTextView downloadQualityDesc;

  @NonNull
  public final HorizonTextView downloadQualityTitle;

  @NonNull
  public final HorizonTextView goodDesc;

  @NonNull
  public final HorizonTextView goodTitle;

  /**
   * One of two RelativeLayout fields, along with pushWrap; neither is the layout's root, which
   * this class does not expose.
   */
  @NonNull
  public final RelativeLayout limitControls;

  @NonNull
  public final HorizonTextView limitDesc;

  @NonNull
  public final SeekBar limitSpaceSlider;

  @NonNull
  public final ImageView limitSpaceSliderFill;

  /**
   * Typed only as View, so it offers no widget-specific methods without a cast.
   */
  @NonNull
  public final View limitSpaceSliderFillEnd;

  @NonNull
  public final HorizonTextView limitTitle;

  @NonNull
  public final HorizonTextView maxStorage;

  @NonNull
  public final HorizonTextView pushDesc;

  @NonNull
  public final RelativeLayout pushWrap;

  @NonNull
  public final RadioButton radioButtonBetter;

  @NonNull
  public final RadioButton radioButtonGood;

  @NonNull
  public final ToggleButton tbLimit;

  @NonNull
  public final ToggleButton tbPush;

  @NonNull
  public final ToggleButton tbWifi;

  @NonNull
  public final HorizonTextView tvPush;

  @NonNull
  public final HorizonTextView tvPushTitle;

  @NonNull
  public final HorizonTextView tvStreamWifi;

  @NonNull
  public final HorizonTextView tvStreamWifiDesc;

  /**
   * Parameters follow the alphabetical order of the field names, not the view order in the layout.
   * A subclass must pass the views in exactly this order: swapping two views of the same type,
   * such as two HorizonTextViews, compiles and runs but binds the wrong view.
   */
  protected FragDeviceSettingsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      HorizonTextView allocatedLimit, HorizonTextView betterDesc, HorizonTextView betterText,
      HorizonTextView downloadQualityDesc, HorizonTextView downloadQualityTitle,
      HorizonTextView goodDesc, HorizonTextView goodTitle, RelativeLayout limitControls,
      HorizonTextView limitDesc, SeekBar limitSpaceSlider, ImageView limitSpaceSliderFill,
      View limitSpaceSliderFillEnd, HorizonTextView limitTitle, HorizonTextView maxStorage,
      HorizonTextView pushDesc, RelativeLayout pushWrap, RadioButton radioButtonBetter,
      RadioButton radioButtonGood, ToggleButton tbLimit, ToggleButton tbPush, ToggleButton tbWifi,
      HorizonTextView tvPush, HorizonTextView tvPushTitle, HorizonTextView tvStreamWifi,
      HorizonTextView tvStreamWifiDesc) {
    // The subclass passes 0 here, so no observable fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.allocatedLimit = allocatedLimit;
    this.betterDesc = betterDesc;
    this.betterText = betterText;
    this.downloadQualityDesc = downloadQualityDesc;
    this.downloadQualityTitle = downloadQualityTitle;
    this.goodDesc = goodDesc;
    this.goodTitle = goodTitle;
    this.limitControls = limitControls;
    this.limitDesc = limitDesc;
    this.limitSpaceSlider = limitSpaceSlider;
    this.limitSpaceSliderFill = limitSpaceSliderFill;
    this.limitSpaceSliderFillEnd = limitSpaceSliderFillEnd;
    this.limitTitle = limitTitle;
    this.maxStorage = maxStorage;
    this.pushDesc = pushDesc;
    this.pushWrap = pushWrap;
    this.radioButtonBetter = radioButtonBetter;
    this.radioButtonGood = radioButtonGood;
    this.tbLimit = tbLimit;
    this.tbPush = tbPush;
    this.tbWifi = tbWifi;
    this.tvPush = tvPush;
    this.tvPushTitle = tvPushTitle;
    this.tvStreamWifi = tvStreamWifi;
    this.tvStreamWifiDesc = tvStreamWifiDesc;
  }

  @NonNull
  public static FragDeviceSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; the view is created under root and joins it only if
    // attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.frag_device_settings, viewGroup, attachToRoot, component)
   */
  @Deprecated
  @NonNull
  public static FragDeviceSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The Object argument is cast to DataBindingComponent: null passes, and any other type throws
    // ClassCastException.
    return DataBindingUtil.<FragDeviceSettingsBinding>inflate(inflater, R.layout.frag_device_settings, root, attachToRoot, (DataBindingComponent) component);
  }

  @NonNull
  public static FragDeviceSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.frag_device_settings, null, false, component)
   */
  @Deprecated
  @NonNull
  public static FragDeviceSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return DataBindingUtil.<FragDeviceSettingsBinding>inflate(inflater, R.layout.frag_device_settings, null, false, (DataBindingComponent) component);
  }

  public static FragDeviceSettingsBinding bind(@NonNull View view) {
    // Binds a view that was already inflated from frag_device_settings instead of inflating a new
    // one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static FragDeviceSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // Same component cast as in inflate; the inherited result is cast back to this class.
    return (FragDeviceSettingsBinding)bind((DataBindingComponent) component, view, R.layout.frag_device_settings);
  }
}
