/*
 * Declares the DRM agent and the factory that makes its single instance. A caller builds a
 * DRMAgentInstanceCreationRequest, passes it to DRMAgentFactory.getInstance and gets the agent, or
 * null when DRMAgentImpl.create refuses the request. The agent then opens contents, acquires
 * licences, runs secure-device checks, handles HDMI control, reports errors to registered
 * listeners and gives access to its download manager.
 */
package com.obmelia.drmagent.v2;

import android.content.Context;
import android.util.Pair;

import com.obmelia.drmagent.v2.download.DownloadManager;
import com.obmelia.drmagent.v2.internal.DRMAgentImpl;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.UUID;

/**
 * The DRM agent: opens contents, acquires their licences and downloads them.
 */
public interface DRMAgent {

    /** What a secure-device check found. */
    interface SecureDeviceCheckResult {
        /**
         * True when the check found the device secure.
         */
        boolean isSecureDevice();
    }

    DRMAgentConfiguration getDRMAgentConfiguration();

    void setDRMAgentConfiguration(DRMAgentConfiguration configuration);

    boolean isInitialized();

    DRMContent getDRMContent(URI contentUri, DRMContentFormat format, DRMScheme scheme);

    boolean acquireLicense(AcquireLicenseRequest request);

    SecureDeviceCheckResult performSecureDeviceCheck(Context context);

    void cleanup(DRMPurgeOption option);

    UUID getPlayReadyDeviceID();

    void addHDMIBroadcastReceiver(Context context);

    void removeHDMIBroadcastReceiver(Context context);

    void setHDMIControl(HDMIControl hdmiControl);

    void addDRMCallbackListener(AbstractDRMCallbackListener listener);

    void removeDRMCallbackListener(AbstractDRMCallbackListener listener);

    DownloadManager getDownloadManager();

    /**
     * Creates the one agent of the process. The creation request's runtime activation data and
     * credentials are checked before the agent exists.
     */
    class DRMAgentFactory {

        /**
         * Shared by both factory methods and guarded by the class lock.
         */
        private static DRMAgent instance;

        public static synchronized boolean isInitialized() {
            // False both before an agent exists and while the created agent reports itself not
            // initialised.
            return instance != null && instance.isInitialized();
        }

        /** Null while the agent refuses the request, as its callers test for. */
        public static synchronized DRMAgent getInstance(DRMAgentInstanceCreationRequest request) {
            // Only the first successful request builds the agent; once it exists, later requests
            // are ignored and the same agent is returned.
            if (instance == null) {
                try {
                    instance = DRMAgentImpl.create(request);
                } catch (DRMAgentException e) {
                    // The failure is logged and swallowed, so instance stays null and the next
                    // call tries creation again.
                    DRMAgentLogger.e("DRMAgentFactory", "The agent refused its creation request: " + e.getDRMError(), e);
                }
            }
            return instance;
        }

        /** What the agent is created from. */
        public static class DRMAgentInstanceCreationRequest {
            private final Context context;
            private final byte[] runtimeActivationData;
            /**
             * Each pair gives a PKI type and the stream to read its data from.
             */
            private final List<Pair<PKIType, InputStream>> pkiInformation;
            private final String mediaPlayer;
            /**
             * INFO unless the caller sets another level.
             */
            private DRMLogLevel drmLogLevel = DRMLogLevel.INFO;
            /**
             * False unless set.
             */
            private boolean forceUseDeviceIdentifier;

            public DRMAgentInstanceCreationRequest(Context context, byte[] runtimeActivationData,
                                                   List<Pair<PKIType, InputStream>> pkiInformation, String mediaPlayer) {
                this.context = context;
                this.runtimeActivationData = runtimeActivationData;
                this.pkiInformation = pkiInformation;
                this.mediaPlayer = mediaPlayer;
            }

            public Context getContext() { return context; }

            public byte[] getRuntimeActivationData() { return runtimeActivationData; }

            public List<Pair<PKIType, InputStream>> getPKIInformation() { return pkiInformation; }

            public String getMediaPlayer() { return mediaPlayer; }

            public DRMLogLevel getDRMLogLevel() { return drmLogLevel; }

            public void setDRMLogLevel(DRMLogLevel drmLogLevel) { this.drmLogLevel = drmLogLevel; }

            public boolean isForceUseDeviceIdentifier() { return forceUseDeviceIdentifier; }

            public void setForceUseDeviceIdentifier(boolean force) { this.forceUseDeviceIdentifier = force; }
        }
    }
}
