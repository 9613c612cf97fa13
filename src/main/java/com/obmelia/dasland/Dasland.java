/*
 * Builds a device integrity report by combining a native bit mask of root, hook, tamper, debugger,
 * emulator and integrity findings with two package-manager scans. The first scan matches installed
 * package names against root-tool keywords; the second matches installed APK paths against
 * root-APK keywords. Each scan is filtered by a list of known false positives. The constructor
 * tries to set up a SafetyNetManager unless the device model is excluded, and any failure there is
 * logged and only leaves attestation disabled. scan reads that shared state, and its attestation
 * step reports UNKNOWN whenever setup did not succeed.
 */
package com.obmelia.dasland;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dasland API. Reports root, hook, tamper, debugger and emulator detection.
 *
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class Dasland {

    // Substrings looked for in each lowercased installed package name in scan; any name containing
    // an entry counts, so short entries such as "supersu" can also hit unrelated names.
    private static final String[] rootPackageNames = new String[] {"com.noshufou.android.su", "superuser", "supersu", "hideroot",
            "hiderooting", "com.amphoras.hidemyroot", "otarootkeeper", "rootbackup", "com.zachspong.temprootremovejb", "com.ramdroid.appquarantine",
            "com.devadvance.rootcloak", "de.robv.android.xposed", "com.yellowes.su", "com.saurik.substrate", "com.topjohnwu.magisk", "rootedhide",
            "hideyourroot", "com.hexamob.howtoroot"};

    // Skipped before keyword matching, compared with endsWith on the lowercased name; for example
    // "com.binhbv.supersudoku" contains "supersu" and would otherwise be reported.
    private static final String[] falsePositivePackages = new String[] {"com.binhbv.supersudoku", "com.tr1p1ea.supersurpriseegg.free"};

    // Substrings looked for in each lowercased APK public source path by findRootApkPaths.
    private static final String[] rootPathKeywords = new String[] { "superuser" , "androidroot", "root.apk", "com.noshufou.android.su", "hidemyroot" };

    // Path endings that exempt an APK from the keyword check; they are compared with endsWith
    // against the lowercased path, so entries must stay lowercase to match.
    private static final String[] excludedPathSuffixes = new String[] { "apnwidget_baseroot.apkroot.apk", "com.binhbv.supersudoku-1/base.apk",
            "com.tr1p1ea.supersurpriseegg.free-1/base.apk" };

    // Compared to Build.MODEL by exact, case-sensitive equality; on a listed model no
    // SafetyNetManager is created and attestation stays UNKNOWN.
    private static final List<String> excludedModels = Arrays.asList("SHIELD Android TV");

    private Context context;

    // Becomes true only after SafetyNetManager construction succeeds; querySafetyNetStatus checks
    // it because safetyNetManager stays null otherwise.
    private boolean safetyNetReady = false;

    private SafetyNetManager safetyNetManager;

    // Thrown and caught inside the constructor only; each SafetyNet setup failure is turned into
    // this exception and logged, never propagated to the caller.
    public final class SafetyNetMissingException extends Exception {
        SafetyNetMissingException() {
            super("Google Safety Net classes missing");
        }
    }

    // Carries the Play Services status code; the constructor raises it when the manager reports
    // services unavailable, but the surrounding catch of Exception converts it into
    // SafetyNetMissingException.
    public final class SafetyNetInitException extends Exception {
        private int errorCode;
        SafetyNetInitException(int errorCode) {
            super("Google Safety Net initialization failed: " + errorCode);
            this.errorCode = errorCode;
        }
    }

    // A null context fails at once with NullPointerException instead of later inside scan;
    // SafetyNet setup problems never escape the constructor.
    public Dasland(Context context) throws RuntimeException {

        if (context == null) {
            throw new NullPointerException("Dasland: Context is null!");
        }

        NativeLoader.markLoaded();
        NativeLoader.loadNativeLibrary();
        this.context = context;

        if (!excludedModels.contains(Build.MODEL)) { // Safety Net is not set up on the excluded models

            try {
                // Probing both classes by name first means an app built without the Play Services
                // libraries ends in ClassNotFoundException or NoClassDefFoundError here, where it
                // is caught, rather than when SafetyNetManager is loaded.
                try {
                    // Check if classes can be found
                    Class.forName("com.google.android.gms.common.GoogleApiAvailability");
                    Class.forName("com.google.android.gms.safetynet.SafetyNet");

                    try {
                        this.safetyNetManager = new SafetyNetManager(this.context);
                        this.safetyNetReady = true;
                    } catch (SafetyNetManager.PlayServicesException e) {
                        // The Play Services message is logged here because the exception that
                        // replaces it below does not keep that text.
                        Log.w("Dasland", e.getMessage());
                        throw new SafetyNetInitException(e.getErrorCode());
                    }
                } catch (NoClassDefFoundError e) {
                    throw new SafetyNetMissingException();
                } catch (java.lang.ClassNotFoundException e) {
                    throw new SafetyNetMissingException();
                } catch (Exception e) {
                    // This clause also catches the SafetyNetInitException thrown above, so every
                    // setup failure reaches the outer handler as SafetyNetMissingException and the
                    // constructor returns normally with safetyNetReady false.
                    throw new SafetyNetMissingException();
                } catch (java.lang.Error e) {
                    throw new SafetyNetMissingException();
                }
            } catch (SafetyNetMissingException e) {
                Log.e("Dasland", e.getMessage());
            }

        }

    }

    // Returns the original-case public source paths of installed applications whose lowercased
    // path contains a root keyword; the break in the keyword loop adds each application at most
    // once. Example: a path ending in "root.apk" is added, while one ending in
    // "com.binhbv.supersudoku-1/base.apk" is skipped before any keyword is tested.
    private List<String> findRootApkPaths() {

        List<String> rootApkPaths = new ArrayList<>();

        List<ApplicationInfo> packages =
                this.context.getPackageManager().getInstalledApplications(0);

        for (ApplicationInfo packageInfo : packages) {

            String sourceDir = packageInfo.publicSourceDir.toLowerCase();

            boolean falsePositive = false;

            // There is no break, so every suffix is tested; one match is enough to exclude the
            // path.
            for (String filePath : excludedPathSuffixes) {
                if (sourceDir.endsWith(filePath)) {
                    falsePositive = true;
                }
            }

            if (falsePositive) {
                continue;
            }

            for (String keyword : rootPathKeywords) {
                if (sourceDir.contains(keyword)) {
                    rootApkPaths.add(packageInfo.publicSourceDir);
                    break;
                }
            }

        }

        return rootApkPaths;
    }

    // Gives UNKNOWN when setup failed or when attest throws anything, Errors included;
    // String.valueOf keeps a null exception message from breaking the log call.
    private DeviceIntegrityReport.AttestationStatus querySafetyNetStatus() {
        DeviceIntegrityReport.AttestationStatus result = DeviceIntegrityReport.AttestationStatus.UNKNOWN;
        if (this.safetyNetReady) {
            try {
                result = this.safetyNetManager.attest();
            } catch (java.lang.Exception e) {
                Log.e("Dasland", String.valueOf(e.getMessage()));
            } catch (java.lang.Error e) {
                Log.e("Dasland", String.valueOf(e.getMessage()));
            }
        }
        return result;
    }

    // The native result is a bit mask with one flag per bit; for example res = 5 (binary 101) sets
    // only rootDetected and tamperDetected. The package scan, APK path scan and attestation then
    // run in that order, and the attestation step can block while it waits on Play Services.
    public final DeviceIntegrityReport scan() {

        int res = 0;
        res = this.nativeIsSecureDevice();

        DeviceIntegrityReport report = new DeviceIntegrityReport();

        if (0 != (res & 1)) {
            report.rootDetected = true;
        }
        if (0 != (res & 2)) {
            report.hookDetected = true;
        }
        if (0 != (res & 4)) {
            report.tamperDetected = true;
        }
        if (0 != (res & 8)) {
            report.debuggerDetected = true;
        }
        if (0 != (res & 0x10)) {
            report.emulatorDetected = true;
        }
        if (0 != (res & 0x20)) {
            report.integrityCompromised = true;
        }

        // Also detect known root packages
        List<String> rootPackages = new ArrayList<>();

        List<PackageInfo> packages =
                this.context.getPackageManager().getInstalledPackages(0);

        for (PackageInfo packageInfo : packages) {

            // Matching uses the lowercased name, but the list receives the name as installed.
            String packageName = packageInfo.packageName.toLowerCase();

            boolean falsePositive = false;

            for (String excludedPackage : falsePositivePackages) {
                if (packageName.endsWith(excludedPackage)) {
                    falsePositive = true;
                }
            }

            if (falsePositive) {
                continue;
            }

            for (String rootPackage : rootPackageNames) {
                // The break keeps each package in the list once, even when several keywords occur
                // in its name.
                if (packageName.contains(rootPackage)) {
                    rootPackages.add(packageInfo.packageName);
                    break;
                }
            }

        }

        report.rootPackages = rootPackages;
        report.rootApkPaths = findRootApkPaths();
        report.attestationStatus = querySafetyNetStatus();

        return report;

    }


    // Implemented in the native library; its bit layout is the one decoded in scan.
    private native int nativeIsSecureDevice();

    // Hands back the byte array produced by the native library without any decoding on the Java
    // side.
    public final byte[] getReport() {
        return this.nativeReport();
    }

    private native byte[] nativeReport();


}
