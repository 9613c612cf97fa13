/*
 * Checks that a one-button dialog shown on a test activity survives activity re-creation. After
 * the system rebuilds the screen, the restored fragment still shows its button label, and a click
 * on that button removes the fragment from the fragment manager.
 */
package com.evtetec.disneylife.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.views.controls.modals.DownloadsAccessModalTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.RunningBackend;

@RunWith(RobolectricTestRunner.class)
public class DisneyDialogTest {

    @Rule
    public RunningBackend backend = new RunningBackend();

    @Test
    public void aDialogTheSystemRecreatesStillClosesFromItsOnlyButton() {
        ActivityController<DownloadsAccessModalTest.Screen> screen = Robolectric.buildActivity(DownloadsAccessModalTest.Screen.class).setup();
        screen.get().showDisneyCustomizedDialog("Sign in", "Sign in to go on.", "Sign in", null, null,
                (dialog, positive) -> dialog.dismiss(), null, false, null);
        // Idling the main looper lets the pending fragment transaction commit, so the dialog
        // exists before the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();

        screen.recreate();
        // The restored fragment is attached only after the looper runs again.
        shadowOf(Looper.getMainLooper()).idle();

        // The caller's listener is not kept across the re-creation.
        DisneyDialog dialog = (DisneyDialog) screen.get().getFragmentManager().findFragmentByTag(DisneyDialog.TAG);
        TextView button = dialog.getView().findViewById(R.id.dialog_positive_button);
        assertEquals("Sign in", button.getText().toString());
        // The listener passed when the dialog was shown is not restored, so the null check below
        // passes only if the fragment closes itself on this click.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getFragmentManager().findFragmentByTag(DisneyDialog.TAG));
    }
}
