/*
 * Drives a MaskedEditText on a bare Robolectric activity and checks that digits set, appended or
 * deleted are laid into the groups of a date mask, with the mask's separators between them.
 */
package com.evtetec.disneylife.views.controls;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class MaskedEditTextTest {

    @Test
    public void typedDigitsAreLaidIntoTheDateMask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaskedEditText input = new MaskedEditText(activity, null);
        input.setMask("DD / MM / YYYY");

        input.setText("0503");
        assertEquals("05 / 03", input.getText().toString());

        // The year group holds four digits, so of the seven appended only 2001 is kept and 999 is
        // dropped.
        input.getText().append("2001999");
        assertEquals("05 / 03 / 2001", input.getText().toString());

        // Deleting the last digit of a group takes the separator before it along.
        input.setText("05 / 0");
        input.getText().delete(5, 6);
        assertEquals("05", input.getText().toString());
    }
}
