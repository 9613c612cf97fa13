/*
 * Inflates each listed layout, builds its generated BindingImpl by reflection from the inflated
 * root views, and checks that every public View field is filled, untagged and, for a field named
 * close, showing a drawable. The class name comes from the layout name through camel. The
 * constructor is chosen by trying the multi-root form first and falling back to the single-root
 * one. A name with no layout or no generated class stops the loop with an exception.
 */
package com.evtetec.disneylife.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The binding layouts are written already processed: their tags must give each generated binding
 * every view it declares, of the declared type.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    /**
     * Each name must match a layout resource and, camel-cased with BindingImpl appended, a
     * generated class in this package.
     */
    private static final String[] LAYOUTS = {
            "downloads_access_modal", "downloads_region_modal", "frag_device_settings", "frag_social_signin",
            "frag_social_signup", "modal_download", "modal_email_exists_prompt", "modal_email_exists_signin_prompt",
            "modal_globe_signup", "modal_kill_switch", "modal_low_end_device", "modal_not_eligible",
            "modal_push_notification", "modal_resume", "modal_signup_on_web", "modal_timeout",
            "modal_update_warning", "more_info_modal", "side_menu_button", "frag_social_signup_welcome",
            "modal_age_gate", "modal_email_prompt", "modal_message"};

    @Test
    public void eachBindingLayoutFillsEveryViewOfItsBinding() throws Exception {
        // A bare Activity gives the inflater a themed context; one instance serves every layout.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String layout : LAYOUTS) {
            // A fresh parent per layout keeps one layout's children out of the next layout's roots
            // array.
            FrameLayout parent = new FrameLayout(activity);
            int layoutId = activity.getResources().getIdentifier(layout, "layout", activity.getPackageName());
            LayoutInflater.from(activity).inflate(layoutId, parent, true);
            // Inflating with attachToRoot true puts the layout's top-level views under parent; all
            // of them become the roots handed to a multi-root binding.
            View[] roots = new View[parent.getChildCount()];
            for (int i = 0; i < roots.length; i++) {
                roots[i] = parent.getChildAt(i);
            }
            // The first root's tag must be "layout/<name>_0", for example
            // "layout/modal_timeout_0".
            assertEquals(layout, "layout/" + layout + "_0", roots[0].getTag());

            Class<?> impl = Class.forName("com.evtetec.disneylife.databinding." + camel(layout) + "BindingImpl");
            ViewDataBinding binding;
            try {
                // Multi-root bindings take a View array; when no such constructor exists, the
                // single-root one gets the first root. Both are given a null DataBindingComponent.
                binding = (ViewDataBinding) impl.getConstructor(DataBindingComponent.class, View[].class)
                        .newInstance(null, roots);
            } catch (NoSuchMethodException singleRoot) {
                binding = (ViewDataBinding) impl.getConstructor(DataBindingComponent.class, View.class)
                        .newInstance(null, roots[0]);
            }

            // The public View fields are read from the class the Impl extends, so fields declared
            // only on the Impl are not checked.
            for (Field field : impl.getSuperclass().getDeclaredFields()) {
                if (Modifier.isPublic(field.getModifiers()) && View.class.isAssignableFrom(field.getType())) {
                    View view = (View) field.get(binding);
                    assertNotNull(layout + "." + field.getName(), view);
                    // A view found by its tag has it cleared once bound.
                    assertNull(layout + "." + field.getName(), view.getTag());
                    // A modal's close button shows its picture.
                    if (field.getName().equals("close")) assertNotNull(layout + ".close", ((ImageView) view).getDrawable());
                }
            }
            // The binding's root must be the very first inflated view; View equality is identity.
            assertEquals(layout, roots[0], binding.getRoot());
        }
    }

    /**
     * Splits on underscores and upper-cases each part's first letter: "modal_kill_switch" becomes
     * "ModalKillSwitch", giving ModalKillSwitchBindingImpl. An empty part, as from a double
     * underscore, would throw at charAt(0).
     */
    private static String camel(String layout) {
        StringBuilder name = new StringBuilder();
        for (String part : layout.split("_")) {
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return name.toString();
    }
}
