/*
 * Shows SignUpAgeGateModal with a listener that records each confirmed time, or -1 when the user
 * is too young, and drives its birthday Input. The test checks the Input's label, hidden secondary
 * label and mask hint. It then checks that four digits only raise the error text, while a full
 * eight-digit date is masked, confirmed once as whole seconds and followed by the modal's removal.
 */
package com.evtetec.disneylife.views.controls.modals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.databinding.ModalAgeGateBinding;
import com.evtetec.disneylife.views.controls.Input;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.RunningBackend;

@RunWith(RobolectricTestRunner.class)
public class SignUpAgeGateModalTest {

    @Rule
    public RunningBackend backend = new RunningBackend();

    @Test
    public void theBirthdayInputReadsItsAttributesAndOnlyAWholeDateIsConfirmed() throws Exception {
        DownloadsAccessModalTest.Screen screen = Robolectric.buildActivity(DownloadsAccessModalTest.Screen.class).setup().get();
        // Listener calls in order; onNotOldEnough adds -1, so a too-young verdict would also break
        // the size and content assertions.
        List<Long> confirmed = new ArrayList<>();
        SignUpAgeGateModal modal = SignUpAgeGateModal.newInstance(new SignUpAgeGateModal.SignUpAgeGateModalListener() {
            @Override
            public void onConfirmAge(long time) {
                confirmed.add(time);
            }

            @Override
            public void onNotOldEnough() {
                confirmed.add(-1L);
            }
        });
        modal.show();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup body = modal.getView().findViewById(R.id.modal_body);
        ModalAgeGateBinding binding = DataBindingUtil.findBinding(body.getChildAt(0));
        Input birthday = binding.birthday;
        // Label, hint and mask are localised from their keys; no secondary label is given.
        assertEquals("Birthday", ((TextView) birthday.findViewById(R.id.label)).getText().toString());
        assertEquals(View.GONE, birthday.findViewById(R.id.secondaryLabel).getVisibility());
        assertEquals("DD / MM / YYYY", birthday.getEditText().getHint().toString());

        // Four digits fill only day and month ("05 / 03"), so confirming must show the error and
        // call no listener method.
        birthday.setText("0503");
        binding.confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid Date", ((TextView) birthday.findViewById(R.id.errorText)).getText().toString());
        assertEquals(0, confirmed.size());

        // Eight digits fill all three groups of the mask.
        birthday.setText("05032001");
        assertEquals("05 / 03 / 2001", birthday.getText());
        binding.confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // SimpleDateFormat parses in the default time zone, so the expected value is local
        // midnight of the typed day in milliseconds divided by 1000, i.e. whole seconds; the list
        // must hold exactly that one value.
        assertEquals(List.of(new SimpleDateFormat("dd/MM/yyyy").parse("05/03/2001").getTime() / 1000), confirmed);
        // The modal is looked up by its class's simple name; null means it removed itself after a
        // valid confirmation.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(SignUpAgeGateModal.class.getSimpleName()));
    }
}
