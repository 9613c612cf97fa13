package com.obmelia.dasland;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a device integrity scan: the native checks' findings, the root packages and APK paths
 * found among the installed applications, and the SafetyNet attestation.
 */
public class DeviceIntegrityReport {

    public enum AttestationStatus {
        UNKNOWN, SECURE, INSECURE
    }

    public boolean rootDetected;
    public boolean hookDetected;
    public boolean tamperDetected;
    public boolean debuggerDetected;
    public boolean emulatorDetected;
    public boolean integrityCompromised;

    public List<String> rootPackages = new ArrayList<>();
    public List<String> rootApkPaths = new ArrayList<>();

    public AttestationStatus attestationStatus = AttestationStatus.UNKNOWN;
}
