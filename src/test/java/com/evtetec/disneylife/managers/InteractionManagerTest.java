/*
 * Checks the inactivity timeout: after a user interaction on the main screen, 14 minutes of looper
 * time start no activity and the fifteenth minute starts AuthActivity. idleFor advances the
 * looper's clock, so the test waits no real time.
 */
package com.evtetec.disneylife.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtetec.disneylife.views.activities.AuthActivity;
import com.evtetec.disneylife.views.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import server.RunningBackend;

@RunWith(RobolectricTestRunner.class)
public class InteractionManagerTest {

    @Rule
    public RunningBackend backend = new RunningBackend();

    @Test
    public void fifteenMinutesWithoutATouchReturnToSignIn() throws Exception {
        // The start fetches the configs the main screen is built from.
        RunningBackend.startApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every start the screen queued while setting up, so the only start seen afterwards
        // comes from the timeout.
        while (app.getNextStartedActivity() != null) {
            // what the screen started on its own
        }

        // The interaction is the point from which the quiet period is counted.
        main.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertNull(app.getNextStartedActivity());
        // 14 + 1 = 15 minutes after the touch, so the next started activity must be AuthActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(AuthActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }
}
