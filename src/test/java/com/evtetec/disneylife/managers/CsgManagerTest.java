package com.evtetec.disneylife.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.RunningBackend.runUntil;

import android.app.AlertDialog;

import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import server.RunningBackend;

@RunWith(RobolectricTestRunner.class)
public class CsgManagerTest {

    @Rule
    public RunningBackend backend = new RunningBackend();

    /** The agent refuses the placeholder activation data: the backend hears of it and the main screen asks for a reinstall. */
    @Test
    public void aRefusedDrmAgentIsReportedAndAsksForAReinstall() throws Exception {
        RunningBackend.startApp();
        // Its resume starts the content SDK and the DRM agent.
        Robolectric.buildActivity(MainActivity.class).setup();
        runUntil(() -> !backend.server.getErrorLogs().isEmpty());

        assertNull(CDDrmAgent.getInstance(null).getDRMAgent());
        List<JsonElement> logs = backend.server.getErrorLogs();
        assertEquals(1, logs.size());
        // The app hands its report (client code 12051901) on as the details of an "initialize_csg" log.
        assertEquals("initialize_csg", logs.get(0).getAsJsonObject().get("client_error_code").getAsString());
        assertTrue(logs.get(0).getAsJsonObject().get("client_details").getAsString().contains("12051901"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please reinstall the app", shadowOf(dialog).getTitle().toString());
        assertEquals("Playback can't be set up on this device. Please reinstall the app and try again.\n\nErrorCode: 115",
                shadowOf(dialog).getMessage().toString());
    }
}
