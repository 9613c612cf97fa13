/*
 * Checks that a DownloadsRegionModal built from a region message key survives a system recreation
 * of its host screen. After recreate the fragment is found again by its class's simple name, its
 * binding still shows the region title, and its OK button still removes it from the new screen's
 * fragment manager.
 */
package com.evtetec.disneylife.views.controls.modals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.view.ViewGroup;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.databinding.DownloadsRegionModalBinding;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.RunningBackend;

@RunWith(RobolectricTestRunner.class)
public class DownloadsRegionModalTest {

    @Rule
    public RunningBackend backend = new RunningBackend();

    @Test
    public void theRegionMessageIsShownAgainWhenTheSystemRecreatesTheScreen() {
        // Keeping the ActivityController lets the test recreate the screen and reach the new
        // activity through get().
        ActivityController<DownloadsAccessModalTest.Screen> screen = Robolectric.buildActivity(DownloadsAccessModalTest.Screen.class).setup();
        DownloadsRegionModal.newInstance("outside_subscription_region").show();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate saves state, destroys the activity and builds a new one, so the modal must
        // rebuild its body from what was saved or from its arguments.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        DownloadsRegionModal modal = (DownloadsRegionModal) screen.get().getSupportFragmentManager()
                .findFragmentByTag(DownloadsRegionModal.class.getSimpleName());
        ViewGroup body = modal.getView().findViewById(R.id.modal_body);
        // findBinding returns null for a view not made by a binding, so a wrong layout fails with
        // a NullPointerException on the next line.
        DownloadsRegionModalBinding binding = DataBindingUtil.findBinding(body.getChildAt(0));
        assertEquals("Outside your region", binding.downloadsRegionTitle.getText().toString());
        // Its caller's listener is not kept: OK only closes it.
        binding.ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag(DownloadsRegionModal.class.getSimpleName()));
    }
}
