/*
 * Runs MediaInitializationFlow against a LocalService that answers ViewContent, media metadata and
 * caption requests, then checks the result passed to the delegate. startServiceForAStream builds
 * the server and the streaming request that the first two tests share, and stop shuts the server
 * after each test. The first test drives the flow directly and records every step note. The second
 * starts the flow through the flow service's binder after signalStopService. The last test checks
 * which delivery capability PlayerHelper picks from a pricing plan when HD is not allowed.
 */
package com.cd.sdk.lib.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static server.RunningBackend.runUntil;

import android.content.Context;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.cd.sdk.lib.playback.delegates.MediaInitializationFlowServiceDelegate;
import com.evtetec.disneylife.services.HorizonMediaInitializationFlowService;
import com.evtetec.disneylife.views.activities.HorizonVideoPlayerActivityBase;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.contentdirect.webservice.LocalService;
import sdk.contentdirect.webservice.models.PricingPlan;
import sdk.contentdirect.webservice.util.Enumerations;

/**
 * Before a stream plays, the flow views the content, reads its media metadata and fetches its
 * sideloaded captions.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaInitializationFlowTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by startServiceForAStream. It stays null in the test that never starts a server,
     * which is why stop checks it.
     */
    private LocalService service;

    @After
    public void stop() {
        if (service != null) {
            service.stop();
        }
    }

    private PlayMediaRequest startServiceForAStream() throws Exception {
        // Routes by path. ViewContent gets reference "ref-3" and one m3u8 media on this server
        // with an empty licence token. Metadata paths get one English caption URL. Every other
        // path, the caption download included, gets the fixed "<tt>caption</tt>" body.
        service = new LocalService((path, body) -> {
            if (path.endsWith("/ViewContent")) {
                // The lambda reads service, which is assigned when the constructor returns, so
                // that URLs point back at the server's own address.
                return "{\"ViewContentReference\":\"ref-3\",\"ViewableMedia\":[{\"MediaId\":5,\"ContentUrl\":\""
                        + service.url() + "/media/hls/5/index.m3u8\",\"LicenseRequestToken\":\"\"}],"
                        + "\"AvailableMedia\":[{\"Id\":5}]}";
            } else if (path.startsWith("/metadata/")) {
                return "{\"Media\":{\"Id\":5,\"Name\":\"Film\",\"ClosedCaptions\":{\"ClosedCaptionSettings\":"
                        + "[{\"Language\":\"en\",\"Url\":\"" + service.url() + "/cc/en.dfxp\"}]}}}";
            }
            return "<tt>caption</tt>";
        });
        service.initBaseRequest(context);
        return PlayMediaRequest.createStreamingRequest(5, 3, 0, "Film", null, 0, "U", 16, 10,
                Enums.CaptionTypePreference.SideLoadedOverInStream, true, null, "/cc/", 0, false,
                null, null, null, null, true, 0);
    }

    @Test
    public void anUnprotectedStreamComesBackWithItsUrlFormatReferenceAndCaptions() throws Exception {
        PlayMediaRequest request = startServiceForAStream();
        final List<String> steps = new ArrayList<>();
        // A one-element array lets the anonymous delegate store the result it receives; runUntil
        // polls it until it is non-null.
        final MediaInitializationFlowResult[] finished = new MediaInitializationFlowResult[1];
        MediaInitializationFlowServiceDelegate delegate = new MediaInitializationFlowServiceDelegate() {
            @Override
            public boolean shouldStop() {
                // Returning false lets every step of the flow run.
                return false;
            }

            @Override
            public void finishFlow(MediaInitializationFlowResult result) {
                finished[0] = result;
            }

            @Override
            public void onStep(String note, Object data) {
                // Success notes and failure notes go into the same list, which the timeout message
                // prints.
                steps.add(note);
            }

            @Override
            public void onFailureStep(String note, Exception e) {
                steps.add(note);
            }
        };

        // start does not hand back the result; it arrives through finishFlow, so the test polls
        // for it next.
        new MediaInitializationFlow(context, request, null, delegate, "en", null, null).start();
        // Waits, with a limit of 10, until finishFlow has stored a result.
        runUntil(10, () -> finished[0] != null);
        assertNotNull("timed out; steps " + steps, finished[0]);

        MediaInitializationFlowResult result = finished[0];
        assertFalse(result.getWasCancelled());
        assertFalse(result.getIsProtected());
        assertEquals(service.url() + "/media/hls/5/index.m3u8", result.getContentUrl());
        // HLS is expected for the index.m3u8 URL that the server returned.
        assertEquals(Enums.MediaFormatType.HLS, result.getContentFormatType());
        assertEquals("ref-3", result.getViewContentReference());
        // Beyond getIsProtected being false, the licence step must not even begin.
        assertFalse(steps.contains(MediaInitializationFlow.ACQUIRELICENSESTART));
        assertEquals(1, result.getSideLoadedCaptionList().size());
        // The local path must point at a file the flow wrote, containing the body the server
        // returns for caption paths.
        String localPath = result.getSideLoadedCaptionList().get(0).getLocalPath();
        assertNotNull(localPath);
        assertEquals("<tt>caption</tt>", new String(Files.readAllBytes(new File(localPath).toPath()), "UTF-8"));
    }

    @Test
    public void aFlowStartedAfterTheServiceWasToldToStopRunsToItsEnd() throws Exception {
        PlayMediaRequest request = startServiceForAStream();
        // The player screen that binds the service (and whose media id the flow reads) is loaded on the main thread.
        HorizonVideoPlayerActivityBase.MEDIA_ID = null;
        // Robolectric.setupService creates the service through its lifecycle, and onBind with no
        // intent gives the binder used to start flows.
        MediaInitializationFlowService.LocalBinder binder = (MediaInitializationFlowService.LocalBinder)
                Robolectric.setupService(HorizonMediaInitializationFlowService.class).onBind(null);
        final MediaInitializationFlowResult[] finished = new MediaInitializationFlowResult[1];
        // Built on the application context; only onResult is overridden, to capture the outcome.
        binder.setListener(new MediaInitializationDelegate(context) {
            @Override
            public void onResult(MediaInitializationFlowResult result) {
                finished[0] = result;
            }
        });

        // A player screen stops the service as it leaves; the next play starts a new flow on it.
        binder.signalStopService();
        // The flow starts after signalStopService, and the test expects it to complete without
        // being reported as cancelled.
        binder.startFlow(request, null);
        runUntil(10, () -> finished[0] != null);

        assertNotNull("timed out", finished[0]);
        assertFalse(finished[0].getWasCancelled());
        assertEquals(service.url() + "/media/hls/5/index.m3u8", finished[0].getContentUrl());
    }

    @Test
    public void withoutHdAStreamTakesThePlansSdCapabilityAndKeepsItsOnlyOneWhenThereIsNone() {
        // Gson parses the unquoted keys leniently. Both plans have one action, code 20. One plan
        // offers capabilities 258 and 259, the other offers 258 alone.
        PricingPlan both = new Gson().fromJson("{DeliveryCapabilityActions:[{Code:20,DeliveryCapabilities:[{Code:258},{Code:259}]}]}", PricingPlan.class);
        PricingPlan hdOnly = new Gson().fromJson("{DeliveryCapabilityActions:[{Code:20,DeliveryCapabilities:[{Code:258}]}]}", PricingPlan.class);
        int phone = Enumerations.DeviceType.ANDROID_PHONE.getValue();

        // With HD not allowed, the plan offering both codes yields 259. The plan offering only 258
        // still yields 258 instead of no capability.
        assertEquals(Integer.valueOf(259), PlayerHelper.getDCWithAllowHdConfig(false, both, phone, false));
        assertEquals(Integer.valueOf(258), PlayerHelper.getDCWithAllowHdConfig(false, hdOnly, phone, false));
    }
}
