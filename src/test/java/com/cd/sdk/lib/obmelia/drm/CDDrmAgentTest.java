/*
 * Runs the DRM agent wrapper under Robolectric with the test application from DrmTestSupport,
 * whose state setUp and tearDown both reset so that no agent or factory state carries over between
 * tests. It checks that initialize leaves no agent, no device identifier and an uninitialised
 * factory. It checks that DRMAgentImpl.create rejects malformed or truncated activation bytes with
 * RAD_PARSE_ERROR. It also checks that a licence request sent to a local BackendServer ends in a
 * LicenseAcquisitionException and an ERROR licence result.
 */
package com.cd.sdk.lib.obmelia.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.PKIType;
import com.obmelia.drmagent.v2.internal.DRMAgentImpl;
import com.obmelia.drmagent.v2.internal.DrmTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = DrmTestSupport.DrmApp.class)
public class CDDrmAgentTest {

    /**
     * Holds the manifest that the licence test generates; JUnit deletes the folder after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DrmTestSupport.DrmApp app;

    @Before
    public void setUp() throws Exception {
        // Reset first so that a factory initialised by an earlier test cannot make isInitialized
        // true here.
        DrmTestSupport.reset();
        app = (DrmTestSupport.DrmApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Reset again so that an agent built in this test does not remain for the next one.
        DrmTestSupport.reset();
    }

    @Test
    public void initializeRefusesThePlaceholderActivationData() throws Exception {
        // initialize fails quietly: it throws nothing, and the checks below see only null values
        // and an uninitialised factory.
        CDDrmAgent agent = CDDrmAgent.getInstance(app);
        agent.initialize();
        assertNull(agent.getDRMAgent());
        assertNull(agent.getDeviceIdentifier());
        assertFalse(DRMAgent.DRMAgentFactory.isInitialized());
    }

    @Test
    public void theAgentRefusesActivationDataItCannotVerify() {
        // Both key streams hold a single byte. The test asserts only on the error raised while
        // parsing the activation bytes.
        List<Pair<PKIType, InputStream>> pki = Arrays.asList(
                new Pair<PKIType, InputStream>(PKIType.PLAYREADY_MODEL_PRIVATE_KEY, new ByteArrayInputStream(new byte[1])),
                new Pair<PKIType, InputStream>(PKIType.PLAYREADY_MODEL_CERTIFICATE, new ByteArrayInputStream(new byte[1])));
        // One input has no INSI prefix at all. The other starts with INSI but holds nothing valid
        // after it. Both must be refused as unparsable.
        for (String rad : new String[] {"NOT A RAD FILE", "INSI and anything after it"}) {
            try {
                DRMAgentImpl.create(new DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest(
                        app, rad.getBytes(StandardCharsets.US_ASCII), pki, "EXOPLAYER"));
                fail("agent made from " + rad);
            } catch (DRMAgentException e) {
                assertEquals(DRMError.RAD_PARSE_ERROR, e.getDRMError());
            }
        }
        // A failed create must not leave the factory marked as initialised.
        assertFalse(DRMAgent.DRMAgentFactory.isInitialized());
    }

    @Test
    public void activationDataShorterThanItsMarkerIsRefusedAsUnparsable() {
        try {
            // "INS" is three bytes, one short of the INSI prefix above, and comes with an empty
            // key list. The parser must report RAD_PARSE_ERROR for it.
            DRMAgentImpl.create(new DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest(
                    app, "INS".getBytes(StandardCharsets.US_ASCII), Arrays.<Pair<PKIType, InputStream>>asList(), "EXOPLAYER"));
            fail("agent made from a truncated activation file");
        } catch (DRMAgentException e) {
            assertEquals(DRMError.RAD_PARSE_ERROR, e.getDRMError());
        }
    }

    @Test
    public void licenceAcquisitionIsRefusedByTheLicenceServer() throws Exception {
        // Port 0 lets the server pick a free port; getBaseUrl then carries that port.
        BackendServer server = BackendServer.start(0);
        try {
            // The agent is set up before any licence call. The manifest built next receives the
            // local server's rightsmanager.asmx address, and the 3 is passed along with it.
            DrmTestSupport.agentBehindCheck(app);
            File manifest = DrmTestSupport.smoothStreamingContent(folder.getRoot(), 3, server.getBaseUrl() + "/drm/rightsmanager.asmx");
            AcquireLicenseRequest request = new AcquireLicenseRequest(manifest.toURI().toString(), "token", Enums.MediaFormatType.SmoothStreaming);
            // ServicesDomain also points at the local server, so the whole exchange stays on this
            // machine.
            request.ServicesDomain = server.getBaseUrl();
            try {
                CDDrmAgent.getInstance(app).acquireLicense(request);
                fail("licence granted");
            } catch (DRMDownloadException e) {
                assertEquals(Enums.CDDRMDownloadExceptionType.LicenseAcquisitionException, e.exceptionType);
            }
            // The refusal is also recorded in the singleton's licenseResult, which is read through
            // a second getInstance call.
            assertEquals(Enums.LicenseAcquisitionResult.ERROR, CDDrmAgent.getInstance(app).licenseResult);
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server holding its
            // port.
            server.stop();
        }
    }
}
