/*
 * Shows DownloadsAccessModal over a minimal BaseActivity subclass and checks its bound body: the
 * binding type, the offline title and message, the two buttons' labels, and that the modal cannot
 * be cancelled. A click on the downloads button must call only clickedDownloads on the listener
 * and remove the modal from the screen's fragment manager. The main looper is idled after showing
 * and after the click, so transactions and posted work have run before each check.
 */
package com.evtetec.disneylife.views.controls.modals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.databinding.DownloadsAccessModalBinding;
import com.evtetec.disneylife.views.activities.BaseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.RunningBackend;

@RunWith(RobolectricTestRunner.class)
public class DownloadsAccessModalTest {

    /** A screen of the app to show the modal on. */
    public static class Screen extends BaseActivity {
    }

    @Rule
    public RunningBackend backend = new RunningBackend();

    @Test
    public void theOfflineChoiceIsBoundFromItsMessageAndItsDownloadsButtonActs() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Slot 0 records clickedDownloads and slot 1 clickedLogin; an array lets the anonymous
        // listener write results the test can read afterwards.
        boolean[] chosen = new boolean[2];
        DownloadsAccessModal modal = DownloadsAccessModal.newInstance();
        modal.setListener(new DownloadsAccessModal.DownloadsAccessListener() {
            @Override
            public void clickedDownloads() {
                chosen[0] = true;
            }

            @Override
            public void clickedLogin() {
                chosen[1] = true;
            }
        });
        // show() is called without an activity or fragment manager; the screen built above is
        // where the test later looks for the modal.
        modal.show();
        shadowOf(Looper.getMainLooper()).idle();

        // The modal's content is placed in modal_body, with children 0 to 3 expected in the order
        // title, message, downloads button, login button.
        ViewGroup body = modal.getView().findViewById(R.id.modal_body);
        // findBinding on the first child checks that the content was inflated through a
        // DownloadsAccessModalBinding rather than plainly.
        assertTrue(DataBindingUtil.findBinding(body.getChildAt(0)) instanceof DownloadsAccessModalBinding);
        assertEquals("You're offline", ((TextView) body.getChildAt(0)).getText().toString());
        assertEquals("Log in when you're back online, or watch your downloads now.", ((TextView) body.getChildAt(1)).getText().toString());
        Button downloads = (Button) body.getChildAt(2);
        assertEquals("Go to downloads", downloads.getText().toString());
        assertEquals("Log in", ((Button) body.getChildAt(3)).getText().toString());
        assertFalse(modal.isCancelable());

        downloads.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(chosen[0]);
        assertFalse(chosen[1]);
        // The modal is looked up by its class's simple name; null means it was removed after the
        // click.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(DownloadsAccessModal.class.getSimpleName()));
    }
}
