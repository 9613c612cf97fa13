/*
 * Decides which device identifier individualization uses and persists that decision. load reads
 * earlier choices from a private SharedPreferences file and checks whether a module file exists
 * under the storage path. From these it sets a level and either the Android ID or a telephony
 * device ID. save writes a DeviceParams back to the same keys, and getIdentifier returns whichever
 * ID the params select. Stored booleans take precedence over the forceDeviceIdentifier defaults,
 * so calling save after load makes later loads repeat the same choice.
 */
package com.obmelia.drmagent.v2.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

import java.io.File;

public final class DeviceIndividualizer {

    /**
     * Name of the SharedPreferences file; the other key constants name entries inside it.
     */
    private static final String INDIVIDUALIZATION_INFO_KEY = "DeviceIndividualizationInfo";
    private static final String USE_TELEPHONY_MANAGER_KEY = "USE_TELEPHONY_MANAGER_KEY";
    private static final String TELEPHONY_MANAGER_VALUE = "TELEPHONY_MANAGER_VALUE";
    private static final String USE_LEGACY_ID_GENERATOR = "USE_LEGACY_ID_GENERATOR";
    private static final String USE_ANDROID_ID_KEY = "USE_ANDROID_ID_KEY";
    private static final String LAST_DEVICE_INDIVIDUALIZATION_LEVEL_KEY = "LAST_DEVICE_INDIVIDUALIZATION_LEVEL_KEY";

    private static final String LOG_TAG = "DeviceIndividualization";

    // If the level is the default one and no .hds file exists then this fallback is used
    public static int fallbackLevel = 3;

    // if no existing individualization level is present, then this is the default level
    public static int defaultLevel;

    /**
     * Module files whose presence under the storage path marks the device as already
     * individualized; one readable entry is enough.
     */
    private static String[] CONTENT_DECRYPTION_MODULES = new String[] { "playready.hds" };

    /**
     * Example, with defaultLevel left at its int default of 0: with no saved level and no module
     * file, level becomes 3 and the Android ID is used. With the file present, level stays 0 and
     * the telephony/Android ID choice below applies.
     */
    public static DeviceParams load(Context context, String storagePath, boolean forceDeviceIdentifier) {
        Preconditions.checkArgument(context != null);

        DRMAgentLogger.i(LOG_TAG, "Retrieving device parameters from context: " + context);
        DRMAgentLogger.d(LOG_TAG, "  Force Use Device Identifier: " + (forceDeviceIdentifier ? "yes" : "no"));

        DeviceParams result = new DeviceParams();

        boolean fileExists = hasIndividualizationFile(storagePath);
        SharedPreferences prefs = context.getSharedPreferences(INDIVIDUALIZATION_INFO_KEY, Context.MODE_PRIVATE);

        // With nothing saved, this reads as defaultLevel, so only the file check decides between
        // the two branches on a first run.
        int level = prefs.getInt(LAST_DEVICE_INDIVIDUALIZATION_LEVEL_KEY, defaultLevel);

        // at the default level with no individualization file, fall back
        if (level == defaultLevel && !fileExists) {
            level = fallbackLevel;
        }

        result.level = level;

        // any level other than the default always uses the Android ID
        if (level != defaultLevel) {
            result.useAndroidId = true;
            result.androidId = getAndroidId(context);
        } else
        {
            // With nothing stored, forceDeviceIdentifier picks the defaults: false means telephony
            // on and Android ID off, true the reverse. Values saved earlier override both.
            boolean useTelephony = prefs.getBoolean(USE_TELEPHONY_MANAGER_KEY, !forceDeviceIdentifier);
            boolean useAndroidId = prefs.getBoolean(USE_ANDROID_ID_KEY, forceDeviceIdentifier);

            result.useTelephony = useTelephony;
            result.useAndroidId = useAndroidId;

            String telephonyId = null;
            if (useTelephony) {
                // A telephony ID saved by an earlier save is reused before the system is queried
                // again.
                telephonyId = prefs.getString(TELEPHONY_MANAGER_VALUE, null);

                if (telephonyId == null) {
                    try {
                        telephonyId = getTelephonyId(context);
                        // A null ID from the telephony manager switches this load to the Android
                        // ID.
                        if (telephonyId == null) {
                            useAndroidId = true;
                            result.useTelephony = false;
                        }
                    } catch (Exception e) {
                        // Ignore if there is already a file.
                        if (!fileExists) {
                            DRMAgentLogger.e(LOG_TAG, "Error while retrieving telephony information: " + e.getMessage(), e);
                            result.useTelephony = false;
                            useAndroidId = true;
                        }
                    }
                }
            }

            // The local useAndroidId decides here, not the result field; either telephony fallback
            // above may have turned it on.
            if (useAndroidId) {
                result.useAndroidId = true;
                result.androidId = getAndroidId(context);
            } else {
                result.telephonyId = telephonyId;
            }

            // Defaults to true when nothing was saved; only the default-level branch sets it, so
            // other levels leave it false.
            result.useLegacyGenerator = prefs.getBoolean(USE_LEGACY_ID_GENERATOR, true);
        }

        return result;
    }

    /**
     * Writes every field except androidId. The telephony value is written only when telephony is
     * in use and non-null, so any earlier stored value is otherwise kept. commit writes
     * synchronously.
     */
    public static void save(Context context, DeviceParams params) {
        SharedPreferences prefs = context.getSharedPreferences(INDIVIDUALIZATION_INFO_KEY, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(USE_TELEPHONY_MANAGER_KEY, params.useTelephony);
        if (params.useTelephony && params.telephonyId != null) {
            editor.putString(TELEPHONY_MANAGER_VALUE, params.telephonyId);
        }
        editor.putBoolean(USE_ANDROID_ID_KEY, params.useAndroidId);
        editor.putBoolean(USE_LEGACY_ID_GENERATOR, params.useLegacyGenerator);
        editor.putInt(LAST_DEVICE_INDIVIDUALIZATION_LEVEL_KEY, params.level);
        editor.commit();
    }

    /**
     * Returns androidId when useAndroidId is set, otherwise telephonyId, which can be null.
     */
    public static String getIdentifier(DeviceParams result) {
        if (result.useAndroidId) {
            return result.androidId;
        } else {
            return result.telephonyId;
        }
    }

    private static boolean hasIndividualizationFile(String fileStoragePath) {

        File storage = new File(fileStoragePath);
        boolean found = false;

        // The loop does not stop at the first match, so every listed module is checked and logged.
        for (String componentName : CONTENT_DECRYPTION_MODULES) {
            File component = new File(storage, componentName);
            DRMAgentLogger.d(LOG_TAG, "Evaluating %s to determine device individualization status", component);
            if (component.exists() && component.canRead()) {
                DRMAgentLogger.d(LOG_TAG, "File %s was found, device individualization has been previously performed", component);
                found = true;
            }
        }
        return found;
    }

    private static String getAndroidId(Context context) {
        String deviceId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID
        );

        // A null ID throws instead of returning; load does not catch this, so it reaches load's
        // caller.
        if (deviceId == null) {
            DRMAgentLogger.e(LOG_TAG, "No device id returned while querying system parameters");
            throw new DRMAgentException(
                    "No device id returned while querying system settings",
                    DRMError.CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE
            );
        }

        return deviceId;
    }

    /**
     * Phone type and SIM state are only logged; the result comes solely from getDeviceId. A
     * missing manager or any failure throws, and load catches these.
     */
    private static String getTelephonyId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            throw new DRMAgentException("Cannot retrieve Telephony Manager", DRMError.CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE);
        }

        try {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                DRMAgentLogger.d(LOG_TAG, "Device is not a phone (%d), will most likely not use device identifier", telephonyManager.getPhoneType());
            } else {
                int state = telephonyManager.getSimState();
                DRMAgentLogger.d(LOG_TAG, "Evaluating simstate %d", state);
                if (state != TelephonyManager.SIM_STATE_READY) {
                    DRMAgentLogger.d(LOG_TAG, "Simstate indicates sim is not ready, may lead to inconsistent device identifier");
                } else {
                    DRMAgentLogger.d(LOG_TAG, "Simstate indicates sim is ready");
                }
            }
            String deviceId = telephonyManager.getDeviceId();

            if (deviceId != null) {
                DRMAgentLogger.d(LOG_TAG, "Device identifier retrieved from telephony manager");
                return deviceId;
            } else {
                DRMAgentLogger.w(LOG_TAG, "No device id returned while querying telephony manager");
                return null;
            }
        } catch (DRMAgentException de) {
            // Rethrown unchanged so that a DRMAgentException is not wrapped a second time by the
            // generic handler below.
            throw de;
        } catch (Exception exception) {
            DRMAgentLogger.e(LOG_TAG, "Failed to get the device ID or subscriber ID: " + exception.getMessage());
            throw new DRMAgentException("Failed to get the device ID or subscriber ID: " + exception.getMessage(), DRMError.CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE, exception);
        }
    }

    /**
     * level takes the value of defaultLevel at the moment the instance is created.
     */
    public static final class DeviceParams {

        public int level = defaultLevel;
        public boolean useTelephony;
        public String telephonyId;
        public boolean useLegacyGenerator;
        public boolean useAndroidId;
        public String androidId;
    }

}
