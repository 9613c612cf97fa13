package com.obmelia.drmagent.v2.internal;

import android.app.Application;
import android.content.Context;

import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.interfaces.drm.IPlayreadyResourceProvider;
import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;
import com.obmelia.drmagent.v2.DRMAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import server.RunningBackend;

/**
 * Tests of the DRM jobs start behind the agent's licence check: the agent is made here directly,
 * never through the factory that checks the runtime activation data, and handed to CDDrmAgent.
 */
public final class DrmTestSupport {

    /** The application as the app's own: the DRM agent's dependency container. */
    public static class DrmApp extends Application implements ICDDrmAgentInitDependencyContainer {
        @Override
        public IPlayreadyResourceProvider getPlayReadyResourceProvider() {
            return new IPlayreadyResourceProvider() {
                @Override
                public InputStream getPRPrivateKeyResource() {
                    return new ByteArrayInputStream(new byte[] {1});
                }

                @Override
                public InputStream getPRCertificateResource() {
                    return new ByteArrayInputStream(new byte[] {2});
                }
            };
        }

        @Override
        public Context getContext() {
            return this;
        }
    }

    /** Forgets the process-wide agents. */
    public static void reset() throws Exception {
        set(CDDrmAgent.class, null, "instance", null);
        set(DRMAgent.DRMAgentFactory.class, null, "instance", null);
    }

    /** The application's CDDrmAgent, holding an agent that starts behind the licence check. */
    public static DRMAgentImpl agentBehindCheck(DrmApp app) throws Exception {
        DRMAgentImpl agent = new DRMAgentImpl(app, true);
        CDDrmAgent cdDrmAgent = CDDrmAgent.getInstance(app);
        set(CDDrmAgent.class, cdDrmAgent, "drmAgent", agent);
        set(CDDrmAgent.class, cdDrmAgent, "initialized", true);
        return agent;
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Writes a Smooth Streaming content: a video stream of `fragments` 2-second fragments at two
     * bitrates, one audio stream, and (when laUrl is given) a PlayReady protection header naming
     * that licence server. Returns the manifest file.
     */
    public static File smoothStreamingContent(File dir, int fragments, String laUrl) throws Exception {
        StringBuilder chunks = new StringBuilder();
        for (int i = 0; i < fragments; i++) {
            chunks.append("<c d=\"20000000\"/>");
            for (String stream : new String[] {"video=1000000", "video=2000000", "audio=128000"}) {
                String[] parts = stream.split("=");
                File fragment = new File(dir, "QualityLevels(" + parts[1] + ")/Fragments(" + parts[0] + "=" + (i * 20000000L) + ")");
                fragment.getParentFile().mkdirs();
                Files.write(fragment.toPath(), new byte[1000]);
            }
        }
        String protection = "";
        if (laUrl != null) {
            byte[] header = ("<WRMHEADER><DATA><KID>AAECAwQFBgcICQoLDA0ODw==</KID><LA_URL>" + laUrl + "</LA_URL></DATA></WRMHEADER>")
                    .getBytes(StandardCharsets.UTF_16LE);
            ByteBuffer object = ByteBuffer.allocate(10 + header.length).order(ByteOrder.LITTLE_ENDIAN);
            object.putInt(10 + header.length).putShort((short) 1).putShort((short) 1).putShort((short) header.length).put(header);
            protection = "<Protection><ProtectionHeader SystemID=\"9a04f079-9840-4286-ab92-e65be0885f95\">"
                    + Base64.getEncoder().encodeToString(object.array()) + "</ProtectionHeader></Protection>";
        }
        String manifest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\" Duration=\"" + (fragments * 20000000L) + "\">"
                + "<StreamIndex Type=\"video\" Name=\"video\" Chunks=\"" + fragments + "\" Url=\"QualityLevels({bitrate})/Fragments(video={start time})\">"
                + "<QualityLevel Index=\"0\" Bitrate=\"1000000\" FourCC=\"H264\" MaxWidth=\"640\" MaxHeight=\"360\"/>"
                + "<QualityLevel Index=\"1\" Bitrate=\"2000000\" FourCC=\"H264\" MaxWidth=\"1280\" MaxHeight=\"720\"/>"
                + chunks + "</StreamIndex>"
                + "<StreamIndex Type=\"audio\" Name=\"audio_eng\" Language=\"eng\" Url=\"QualityLevels({bitrate})/Fragments(audio={start time})\">"
                + "<QualityLevel Index=\"0\" Bitrate=\"128000\" FourCC=\"AACL\"/>" + chunks + "</StreamIndex>"
                + protection + "</SmoothStreamingMedia>";
        File file = new File(dir, "Manifest");
        Files.write(file.toPath(), manifest.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Runs the main looper until the condition holds, while background tasks go on; fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        if (!RunningBackend.runUntil(10, condition)) {
            throw new AssertionError("Condition not reached");
        }
    }
}
