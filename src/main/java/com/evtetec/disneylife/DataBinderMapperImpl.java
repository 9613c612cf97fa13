/*
 * Turns an inflated view and an Android layout resource ID into the matching generated
 * data-binding object for 24 layouts, and maps binding tags back to layout IDs. Both getDataBinder
 * overloads first translate the resource ID through INTERNAL_LAYOUT_ID_LOOKUP into a local code
 * from 1 to 24. They then check the root view's tag against the one string that code accepts
 * before constructing the binding. getLayoutId runs the reverse direction through
 * InnerLayoutIdLookup, and convertBrIdToString names binding variable IDs through InnerBrLookup.
 * All tables are static, filled once in static initializers and only read afterwards, so tag
 * strings, local codes and switch cases must be kept in step by hand.
 */
package com.evtetec.disneylife;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.evtetec.disneylife.databinding.DownloadsAccessModalBindingImpl;
import com.evtetec.disneylife.databinding.DownloadsRegionModalBindingImpl;
import com.evtetec.disneylife.databinding.FragDeviceSettingsBindingImpl;
import com.evtetec.disneylife.databinding.FragSocialSigninBindingImpl;
import com.evtetec.disneylife.databinding.FragSocialSignupBindingImpl;
import com.evtetec.disneylife.databinding.FragSocialSignupWelcomeBindingImpl;
import com.evtetec.disneylife.databinding.ModalAgeGateBindingImpl;
import com.evtetec.disneylife.databinding.ModalDownloadBindingImpl;
import com.evtetec.disneylife.databinding.ModalEmailExistsPromptBindingImpl;
import com.evtetec.disneylife.databinding.ModalEmailExistsSigninPromptBindingImpl;
import com.evtetec.disneylife.databinding.ModalEmailPromptBindingImpl;
import com.evtetec.disneylife.databinding.ModalGlobeSignupBindingImpl;
import com.evtetec.disneylife.databinding.ModalKillSwitchBindingImpl;
import com.evtetec.disneylife.databinding.ModalLowEndDeviceBindingImpl;
import com.evtetec.disneylife.databinding.ModalMessageBindingImpl;
import com.evtetec.disneylife.databinding.ModalNotEligibleBindingImpl;
import com.evtetec.disneylife.databinding.ModalPushNotificationBindingImpl;
import com.evtetec.disneylife.databinding.ModalResumeBindingImpl;
import com.evtetec.disneylife.databinding.ModalSignupOnWebBindingImpl;
import com.evtetec.disneylife.databinding.ModalTimeoutBindingImpl;
import com.evtetec.disneylife.databinding.ModalUpdateWarningBindingImpl;
import com.evtetec.disneylife.databinding.MoreInfoModalBindingImpl;
import com.evtetec.disneylife.databinding.SideMenuBindingImpl;
import com.evtetec.disneylife.databinding.SideMenuButtonBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each layout appears in four places: a LAYOUT_ constant, the static lookup block, a case in one
 * or both getDataBinder switches, and InnerLayoutIdLookup. Leaving out any of these makes that
 * layout yield null or 0 instead of a binding or a layout ID.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 must stay
   * free to mean the layout is not handled here. Every code must stay unique and positive.
   */
  private static final int LAYOUT_DOWNLOADSACCESSMODAL = 1;

  private static final int LAYOUT_DOWNLOADSREGIONMODAL = 2;

  private static final int LAYOUT_FRAGDEVICESETTINGS = 3;

  private static final int LAYOUT_FRAGSOCIALSIGNIN = 4;

  private static final int LAYOUT_FRAGSOCIALSIGNUP = 5;

  private static final int LAYOUT_FRAGSOCIALSIGNUPWELCOME = 6;

  private static final int LAYOUT_MODALAGEGATE = 7;

  private static final int LAYOUT_MODALDOWNLOAD = 8;

  private static final int LAYOUT_MODALEMAILEXISTSPROMPT = 9;

  private static final int LAYOUT_MODALEMAILEXISTSSIGNINPROMPT = 10;

  private static final int LAYOUT_MODALEMAILPROMPT = 11;

  private static final int LAYOUT_MODALGLOBESIGNUP = 12;

  private static final int LAYOUT_MODALKILLSWITCH = 13;

  private static final int LAYOUT_MODALLOWENDDEVICE = 14;

  private static final int LAYOUT_MODALMESSAGE = 15;

  private static final int LAYOUT_MODALNOTELIGIBLE = 16;

  private static final int LAYOUT_MODALPUSHNOTIFICATION = 17;

  private static final int LAYOUT_MODALRESUME = 18;

  private static final int LAYOUT_MODALSIGNUPONWEB = 19;

  private static final int LAYOUT_MODALTIMEOUT = 20;

  private static final int LAYOUT_MODALUPDATEWARNING = 21;

  private static final int LAYOUT_MOREINFOMODAL = 22;

  private static final int LAYOUT_SIDEMENU = 23;

  private static final int LAYOUT_SIDEMENUBUTTON = 24;

  /**
   * Keyed by the R.layout resource ID and valued by the local code; sized for exactly the 24
   * entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(24);

  static {
    // Filled once when the class is initialized; nothing in this class writes to it later.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.downloads_access_modal, LAYOUT_DOWNLOADSACCESSMODAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.downloads_region_modal, LAYOUT_DOWNLOADSREGIONMODAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_device_settings, LAYOUT_FRAGDEVICESETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_social_signin, LAYOUT_FRAGSOCIALSIGNIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_social_signup, LAYOUT_FRAGSOCIALSIGNUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_social_signup_welcome, LAYOUT_FRAGSOCIALSIGNUPWELCOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.modal_age_gate, LAYOUT_MODALAGEGATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.modal_download, LAYOUT_MODALDOWNLOAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.modal_email_exists_prompt, LAYOUT_MODALEMAILEXISTSPROMPT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.modal_email_exists_signin_prompt, LAYOUT_MODALEMAILEXISTSSIGNINPROMPT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.modal_email_prompt, LAYOUT_MODALEMAILPROMPT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.modal_globe_signup, LAYOUT_MODALGLOBESIGNUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.modal_kill_switch, LAYOUT_MODALKILLSWITCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.modal_low_end_device, LAYOUT_MODALLOWENDDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.modal_message, LAYOUT_MODALMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.modal_not_eligible, LAYOUT_MODALNOTELIGIBLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.modal_push_notification, LAYOUT_MODALPUSHNOTIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.modal_resume, LAYOUT_MODALRESUME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.modal_signup_on_web, LAYOUT_MODALSIGNUPONWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.modal_timeout, LAYOUT_MODALTIMEOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.modal_update_warning, LAYOUT_MODALUPDATEWARNING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.more_info_modal, LAYOUT_MOREINFOMODAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.side_menu, LAYOUT_SIDEMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.side_menu_button, LAYOUT_SIDEMENUBUTTON);
  }

  /**
   * Handles a single root view; the View[] overload below takes an array of roots and has cases
   * for fewer layouts.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown resource ID yields 0 here, which skips the whole block and ends at the final
    // return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Codes run from 1 to 24, so this test means the layout belongs to this mapper. The tag is
    // read only after it passes, so a tagless view under a foreign layout ID returns null instead
    // of throwing.
    if(localizedLayoutId > 0) {
      // The root view's tag decides validity: a null tag throws RuntimeException, and a non-null
      // tag that differs from the expected string throws IllegalArgumentException naming the
      // layout and the received value.
      final Object tag = view.getTag();
      if(tag == null) {
        // Thrown before any switch case runs, so a missing tag fails the same way for every layout
        // listed here.
        throw new RuntimeException("view must have a tag");
      }
      // Eight layouts (the four frag_ ones, modal_globe_signup, modal_not_eligible,
      // modal_signup_on_web and side_menu) use a constructor that takes the single view. The other
      // sixteen take a View array, so the view is wrapped in a one-element array for them.
      switch(localizedLayoutId) {
        case  LAYOUT_DOWNLOADSACCESSMODAL: {
          // equals is called on the literal, so a tag of another type, such as an Integer, simply
          // fails the match and reaches the throw below rather than raising a ClassCastException.
          if ("layout/downloads_access_modal_0".equals(tag)) {
            return new DownloadsAccessModalBindingImpl(component, new View[]{view});
          }
          // Reached when the tag is non-null but wrong, for example "layout/modal_download_0"
          // arriving under the downloads_access_modal code.
          throw new IllegalArgumentException("The tag for downloads_access_modal is invalid. Received: " + tag);
        }
        case  LAYOUT_DOWNLOADSREGIONMODAL: {
          if ("layout/downloads_region_modal_0".equals(tag)) {
            return new DownloadsRegionModalBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for downloads_region_modal is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGDEVICESETTINGS: {
          if ("layout/frag_device_settings_0".equals(tag)) {
            // Passed the bare view, not an array, because this binding's constructor takes a
            // single root.
            return new FragDeviceSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_device_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGSOCIALSIGNIN: {
          if ("layout/frag_social_signin_0".equals(tag)) {
            return new FragSocialSigninBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_social_signin is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGSOCIALSIGNUP: {
          if ("layout/frag_social_signup_0".equals(tag)) {
            return new FragSocialSignupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_social_signup is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGSOCIALSIGNUPWELCOME: {
          if ("layout/frag_social_signup_welcome_0".equals(tag)) {
            return new FragSocialSignupWelcomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_social_signup_welcome is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALAGEGATE: {
          if ("layout/modal_age_gate_0".equals(tag)) {
            return new ModalAgeGateBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for modal_age_gate is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALDOWNLOAD: {
          if ("layout/modal_download_0".equals(tag)) {
            return new ModalDownloadBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for modal_download is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALEMAILEXISTSPROMPT: {
          if ("layout/modal_email_exists_prompt_0".equals(tag)) {
            return new ModalEmailExistsPromptBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for modal_email_exists_prompt is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALEMAILEXISTSSIGNINPROMPT: {
          if ("layout/modal_email_exists_signin_prompt_0".equals(tag)) {
            return new ModalEmailExistsSigninPromptBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for modal_email_exists_signin_prompt is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALEMAILPROMPT: {
          if ("layout/modal_email_prompt_0".equals(tag)) {
            return new ModalEmailPromptBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for modal_email_prompt is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALGLOBESIGNUP: {
          if ("layout/modal_globe_signup_0".equals(tag)) {
            return new ModalGlobeSignupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for modal_globe_signup is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALKILLSWITCH: {
          if ("layout/modal_kill_switch_0".equals(tag)) {
            return new ModalKillSwitchBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for modal_kill_switch is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALLOWENDDEVICE: {
          if ("layout/modal_low_end_device_0".equals(tag)) {
            return new ModalLowEndDeviceBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for modal_low_end_device is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALMESSAGE: {
          if ("layout/modal_message_0".equals(tag)) {
            return new ModalMessageBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for modal_message is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALNOTELIGIBLE: {
          if ("layout/modal_not_eligible_0".equals(tag)) {
            return new ModalNotEligibleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for modal_not_eligible is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALPUSHNOTIFICATION: {
          if ("layout/modal_push_notification_0".equals(tag)) {
            return new ModalPushNotificationBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for modal_push_notification is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALRESUME: {
          if ("layout/modal_resume_0".equals(tag)) {
            return new ModalResumeBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for modal_resume is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALSIGNUPONWEB: {
          if ("layout/modal_signup_on_web_0".equals(tag)) {
            return new ModalSignupOnWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for modal_signup_on_web is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALTIMEOUT: {
          if ("layout/modal_timeout_0".equals(tag)) {
            return new ModalTimeoutBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for modal_timeout is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALUPDATEWARNING: {
          if ("layout/modal_update_warning_0".equals(tag)) {
            return new ModalUpdateWarningBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for modal_update_warning is invalid. Received: " + tag);
        }
        case  LAYOUT_MOREINFOMODAL: {
          if ("layout/more_info_modal_0".equals(tag)) {
            return new MoreInfoModalBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for more_info_modal is invalid. Received: " + tag);
        }
        case  LAYOUT_SIDEMENU: {
          if ("layout/side_menu_0".equals(tag)) {
            return new SideMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for side_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_SIDEMENUBUTTON: {
          if ("layout/side_menu_button_0".equals(tag)) {
            // side_menu_button uses the array constructor, while side_menu just above uses the
            // single view; each case must match its own binding class.
            return new SideMenuButtonBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for side_menu_button is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the resource ID is not in INTERNAL_LAYOUT_ID_LOOKUP. Every listed code
    // either returns a binding or throws, so a known layout never yields null from this overload.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked before the lookup, so a null or empty array returns null even for a known layout,
    // and views[0] below cannot go out of range.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same translation as the single-view overload: 0 for an unknown ID, otherwise a code from 1
    // to 24.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read; the remaining views in the array reach the binding
      // constructor without any tag check.
      final Object tag = views[0].getTag();
      if(tag == null) {
        // A null tag on views[0] throws here even for the eight single-view layouts, which with a
        // non-null tag would find no case below and return null.
        throw new RuntimeException("view must have a tag");
      }
      // Only the sixteen array-constructor layouts have a case here. For the eight single-view
      // layouts the switch matches nothing, and the method returns null although the resource ID
      // was found. Example: R.layout.side_menu maps to 23, no case 23 exists, so the result is
      // null.
      switch(localizedLayoutId) {
        case  LAYOUT_DOWNLOADSACCESSMODAL: {
          if ("layout/downloads_access_modal_0".equals(tag)) {
            // The caller's array is handed straight to the constructor without being rebuilt here.
            return new DownloadsAccessModalBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for downloads_access_modal is invalid. Received: " + tag);
        }
        case  LAYOUT_DOWNLOADSREGIONMODAL: {
          if ("layout/downloads_region_modal_0".equals(tag)) {
            return new DownloadsRegionModalBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for downloads_region_modal is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALAGEGATE: {
          if ("layout/modal_age_gate_0".equals(tag)) {
            return new ModalAgeGateBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for modal_age_gate is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALDOWNLOAD: {
          if ("layout/modal_download_0".equals(tag)) {
            return new ModalDownloadBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for modal_download is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALEMAILEXISTSPROMPT: {
          if ("layout/modal_email_exists_prompt_0".equals(tag)) {
            return new ModalEmailExistsPromptBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for modal_email_exists_prompt is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALEMAILEXISTSSIGNINPROMPT: {
          if ("layout/modal_email_exists_signin_prompt_0".equals(tag)) {
            return new ModalEmailExistsSigninPromptBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for modal_email_exists_signin_prompt is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALEMAILPROMPT: {
          if ("layout/modal_email_prompt_0".equals(tag)) {
            return new ModalEmailPromptBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for modal_email_prompt is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALKILLSWITCH: {
          if ("layout/modal_kill_switch_0".equals(tag)) {
            return new ModalKillSwitchBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for modal_kill_switch is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALLOWENDDEVICE: {
          if ("layout/modal_low_end_device_0".equals(tag)) {
            return new ModalLowEndDeviceBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for modal_low_end_device is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALMESSAGE: {
          if ("layout/modal_message_0".equals(tag)) {
            return new ModalMessageBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for modal_message is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALPUSHNOTIFICATION: {
          if ("layout/modal_push_notification_0".equals(tag)) {
            return new ModalPushNotificationBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for modal_push_notification is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALRESUME: {
          if ("layout/modal_resume_0".equals(tag)) {
            return new ModalResumeBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for modal_resume is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALTIMEOUT: {
          if ("layout/modal_timeout_0".equals(tag)) {
            return new ModalTimeoutBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for modal_timeout is invalid. Received: " + tag);
        }
        case  LAYOUT_MODALUPDATEWARNING: {
          if ("layout/modal_update_warning_0".equals(tag)) {
            return new ModalUpdateWarningBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for modal_update_warning is invalid. Received: " + tag);
        }
        case  LAYOUT_MOREINFOMODAL: {
          if ("layout/more_info_modal_0".equals(tag)) {
            return new MoreInfoModalBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for more_info_modal is invalid. Received: " + tag);
        }
        case  LAYOUT_SIDEMENUBUTTON: {
          if ("layout/side_menu_button_0".equals(tag)) {
            return new SideMenuButtonBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for side_menu_button is invalid. Received: " + tag);
        }
      }
    }
    // Reached for an unknown resource ID, or for a known one that has no array case above.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before InnerLayoutIdLookup is touched, so that holder class is not
    // initialized on this path.
    if (tag == null) {
      return 0;
    }
    // Exact string match: "layout/side_menu_0" returns R.layout.side_menu, while
    // "layout/side_menu_1" or any other unlisted tag finds no key.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxes the found value. 0 is the not-found answer, the same value SparseIntArray gives in
    // getDataBinder.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns "_all" for 0, the value of BR._all, and null for every other ID, because
    // SparseArray.get returns null for a missing key.
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * A new list is built on every call. The served base adapters (1.3.1) have no layouts and no
   * mapper of their own, so it stays empty.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Nothing is added before returning, so callers receive an empty mutable list.
    return new ArrayList<DataBinderMapper>(1);
  }

  /**
   * Holder class whose table is built on the first read of sKeys, which only convertBrIdToString
   * performs. It is sized for 2 but holds one entry.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Key 0 must match BR._all, so both files change together if binding IDs are added.
      sKeys.put(0, "_all");
    }
  }

  /**
   * Reverse of the tag checks in getDataBinder: each key is the exact tag string one case accepts,
   * mapped to the same R.layout ID that INTERNAL_LAYOUT_ID_LOOKUP keys on. A key that differs from
   * its case's literal makes getLayoutId and getDataBinder disagree about that layout.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(24);

    static {
      // Filled on the first call to getLayoutId with a non-null tag; 24 entries, one per layout,
      // none removed afterwards.
      sKeys.put("layout/downloads_access_modal_0", com.evtetec.disneylife.R.layout.downloads_access_modal);
      sKeys.put("layout/downloads_region_modal_0", com.evtetec.disneylife.R.layout.downloads_region_modal);
      sKeys.put("layout/frag_device_settings_0", com.evtetec.disneylife.R.layout.frag_device_settings);
      sKeys.put("layout/frag_social_signin_0", com.evtetec.disneylife.R.layout.frag_social_signin);
      sKeys.put("layout/frag_social_signup_0", com.evtetec.disneylife.R.layout.frag_social_signup);
      sKeys.put("layout/frag_social_signup_welcome_0", com.evtetec.disneylife.R.layout.frag_social_signup_welcome);
      sKeys.put("layout/modal_age_gate_0", com.evtetec.disneylife.R.layout.modal_age_gate);
      sKeys.put("layout/modal_download_0", com.evtetec.disneylife.R.layout.modal_download);
      sKeys.put("layout/modal_email_exists_prompt_0", com.evtetec.disneylife.R.layout.modal_email_exists_prompt);
      sKeys.put("layout/modal_email_exists_signin_prompt_0", com.evtetec.disneylife.R.layout.modal_email_exists_signin_prompt);
      sKeys.put("layout/modal_email_prompt_0", com.evtetec.disneylife.R.layout.modal_email_prompt);
      sKeys.put("layout/modal_globe_signup_0", com.evtetec.disneylife.R.layout.modal_globe_signup);
      sKeys.put("layout/modal_kill_switch_0", com.evtetec.disneylife.R.layout.modal_kill_switch);
      sKeys.put("layout/modal_low_end_device_0", com.evtetec.disneylife.R.layout.modal_low_end_device);
      sKeys.put("layout/modal_message_0", com.evtetec.disneylife.R.layout.modal_message);
      sKeys.put("layout/modal_not_eligible_0", com.evtetec.disneylife.R.layout.modal_not_eligible);
      sKeys.put("layout/modal_push_notification_0", com.evtetec.disneylife.R.layout.modal_push_notification);
      sKeys.put("layout/modal_resume_0", com.evtetec.disneylife.R.layout.modal_resume);
      sKeys.put("layout/modal_signup_on_web_0", com.evtetec.disneylife.R.layout.modal_signup_on_web);
      sKeys.put("layout/modal_timeout_0", com.evtetec.disneylife.R.layout.modal_timeout);
      sKeys.put("layout/modal_update_warning_0", com.evtetec.disneylife.R.layout.modal_update_warning);
      sKeys.put("layout/more_info_modal_0", com.evtetec.disneylife.R.layout.more_info_modal);
      sKeys.put("layout/side_menu_0", com.evtetec.disneylife.R.layout.side_menu);
      sKeys.put("layout/side_menu_button_0", com.evtetec.disneylife.R.layout.side_menu_button);
    }
  }
}
