/*
 * Tests that the fingerprint dialog shows the not-recognized message after a failed match and
 * returns to the hint within two seconds. It also checks that pressing cancel while that return is
 * still pending calls the cancel callback and removes the dialog. The main looper is idled by
 * hand, so each delayed step runs only when the test allows it.
 */
package com.evtetec.id.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.evtetec.id.android.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DIDFingerprintDialogTest {

    @Test
    public void aFailedMatchShowsItsErrorThenTheHintAndCancellingBeforeTheHintComesIsSafe() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda record the cancel.
        boolean[] cancelled = new boolean[1];
        DIDFingerprintDialog dialog = DIDFingerprintDialog.getDialogWithCallback("Sign in", () -> cancelled[0] = true);
        dialog.show(activity.getFragmentManager(), "fingerprint");
        // Idling lets the fragment create its view before the status text is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = dialog.getView().findViewById(R.id.fingerprint_status);

        dialog.updateWithResult(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.did_fingerprint_not_recognized), status.getText().toString());
        // Two seconds of looper time let the delayed hint come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.did_fingerprint_hint), status.getText().toString());

        dialog.updateWithResult(false);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.cancel_button).performClick();
        // The delayed hint falls due after the dialog is gone, and the test still expects the
        // callback and removal to hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(cancelled[0]);
        assertNull(activity.getFragmentManager().findFragmentByTag("fingerprint"));
    }
}
