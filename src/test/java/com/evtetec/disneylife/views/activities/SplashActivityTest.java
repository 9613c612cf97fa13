/*
 * Drives the app's launch through SplashActivity under Robolectric and checks where it ends up for
 * each backend answer. The possible outcomes are AuthActivity with a token and configs, a
 * kill-switch modal, an outage modal that closes once the outage ends, or a no-connection view
 * when offline. Each test first shapes the backend through the rule's server, then announces
 * connectivity, then builds and sets up the activity. That order lets the activity see both the
 * server state and the network state as it starts. Results are read from started intents, the two
 * fragment managers and the HorizonAppBase singleton.
 */
package com.evtetec.disneylife.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.RunningBackend.runUntil;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.views.controls.NoConnectionModal;
import com.evtetec.disneylife.views.controls.modals.KillSwitchModal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import server.RunningBackend;

/** The app's start from its launcher activity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * JUnit applies this rule around each test; tests set backend.server before building the
     * activity, since the activity asks the server as soon as it is set up.
     */
    @Rule
    public RunningBackend backend = new RunningBackend();

    /** As the system does: the connectivity broadcast is sticky, so a receiver hears the state on registering. */
    private static void announceConnectivity() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // The lambda stores each polled intent in the one-element array, the way to get a value
        // out of a lambda; if runUntil returns with the condition still false, next[0] and so the
        // result are null.
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void startsToTheSignInScreenWithTokenAndConfigs() throws Exception {
        // Sent before setup so the sticky intent is already there when the activity registers for
        // it.
        announceConnectivity();
        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = nextStarted();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        HorizonAppBase app = HorizonAppBase.getInstance();
        assertFalse(app.getApiToken().isEmpty());
        assertNotNull(app.getConfig());
        assertNotNull(app.getOldConfig().getLocalizedMessages());
    }

    @Test
    public void aBadAppVersionAnswerShowsTheKillSwitch() throws Exception {
        // A minimum version the app can't meet, so the version check refuses it.
        backend.server.setMinimumAppVersion("99.0.0");
        announceConnectivity();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The kill-switch modal is looked up in the support fragment manager by its class's simple
        // name, while the outage modal below is in the platform fragment manager under a string
        // tag.
        assertTrue(runUntil(() -> splash.getSupportFragmentManager().findFragmentByTag(KillSwitchModal.class.getSimpleName()) != null));
        // No activity was started, so the app stays on splash behind the kill switch.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anOutageShowsTheOutageModalUntilItEndsThenSignInOpens() throws Exception {
        backend.server.setOutage("Back soon");
        announceConnectivity();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertTrue(runUntil(() -> splash.getFragmentManager().findFragmentByTag("OUTAGE_MODAL_TAG") != null));
        assertTrue(HorizonAppBase.getInstance().getOutageHelper().isOutageRunning());

        // The service is asked again every two minutes.
        backend.server.setOutage(null);
        // The outage is cleared before the clock moves, so the re-check that falls within these
        // two minutes finds it over; idleFor runs every main-looper task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(AuthActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(runUntil(() -> splash.getFragmentManager().findFragmentByTag("OUTAGE_MODAL_TAG") == null));
        assertFalse(HorizonAppBase.getInstance().getOutageHelper().isOutageRunning());
    }

    @Test
    public void theOutageMessageIsShownAgainWhenTheSystemRecreatesTheScreen() throws Exception {
        backend.server.setOutage("Back soon");
        announceConnectivity();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(runUntil(() -> splash.get().getFragmentManager().findFragmentByTag("OUTAGE_MODAL_TAG") != null));

        // recreate() destroys this activity and builds a new one from its saved state;
        // splash.get() then returns the new instance, so every later lookup goes through the
        // controller.
        splash.recreate();
        // Runs the posts queued by the re-creation so the restored modal's view exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment modal = splash.get().getFragmentManager().findFragmentByTag("OUTAGE_MODAL_TAG");
        // The new modal shows the same text the server gave before the re-creation.
        assertEquals("Back soon", ((TextView) modal.getView().findViewById(R.id.dialog_msg)).getText().toString());

        // When the outage ends the re-created modal closes and sign-in opens.
        backend.server.setOutage(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(AuthActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(runUntil(() -> splash.get().getFragmentManager().findFragmentByTag("OUTAGE_MODAL_TAG") == null));
    }

    @Test
    public void offlineWithoutAConfigShowsTheNoConnectionScreen() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; it is set before the broadcast so
        // the receiver hears the offline state.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        announceConnectivity();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The no-connection view is the first child of the activity's content root.
        assertTrue(splash.findViewById(android.R.id.content) != null
                && ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0) instanceof NoConnectionModal);
        assertEquals("No Internet Connection", ((android.widget.TextView) splash.findViewById(com.evtetec.disneylife.R.id.noInternetConnection)).getText().toString());
        // Nothing was fetched while offline, so the config stays null.
        assertNull(HorizonAppBase.getInstance().getConfig());
    }
}
