package com.evtetec.disneylife.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evtetec.disneylife.views.activities.AuthActivity;
import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class InteractionManagerTest {

    @Test
    public void fifteenMinutesWithoutATouchReturnToSignIn() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty(BackendSelectorConstants.BACKEND_PROPERTY, server.getBaseUrl());
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The start fetches the configs the main screen is built from.
        Robolectric.buildActivity(SplashActivity.class).setup();
        long end = System.currentTimeMillis() + 15000;
        while (HorizonAppBase.getInstance().getOldConfig() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        while (app.getNextStartedActivity() != null) {
            // what the screen started on its own
        }

        main.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertNull(app.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(AuthActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        server.stop();
    }
}
