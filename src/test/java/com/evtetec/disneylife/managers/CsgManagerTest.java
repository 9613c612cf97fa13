package com.evtetec.disneylife.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;
import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.activities.SplashActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CsgManagerTest {

    /** The agent refuses the placeholder activation data: the backend hears of it and the main screen asks for a reinstall. */
    @Test
    public void aRefusedDrmAgentIsReportedAndAsksForAReinstall() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            System.setProperty(BackendSelectorConstants.BACKEND_PROPERTY, server.getBaseUrl());
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Robolectric.buildActivity(SplashActivity.class).setup();
            long end = System.currentTimeMillis() + 15000;
            while (HorizonAppBase.getInstance().getOldConfig() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Its resume starts the content SDK and the DRM agent.
            Robolectric.buildActivity(MainActivity.class).setup();
            end = System.currentTimeMillis() + 15000;
            while (server.getErrorLogs().isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            assertNull(CDDrmAgent.getInstance(null).getDRMAgent());
            List<JsonElement> logs = server.getErrorLogs();
            assertEquals(1, logs.size());
            // The app hands its report (client code 12051901) on as the details of an "initialize_csg" log.
            assertEquals("initialize_csg", logs.get(0).getAsJsonObject().get("client_error_code").getAsString());
            assertTrue(logs.get(0).getAsJsonObject().get("client_details").getAsString().contains("12051901"));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertTrue(shadowOf(dialog).getMessage().toString().endsWith("ErrorCode: 115"));
        } finally {
            server.stop();
        }
    }
}
