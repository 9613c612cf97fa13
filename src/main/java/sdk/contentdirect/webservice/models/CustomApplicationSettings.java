/*
 * Files custom application setting codes into four maps keyed by lowercased code name, split by
 * whether a code targets the configured version or "default" and whether its device type is the
 * Android phone type or type 1. getValueForKey tries the maps from most to least specific, so the
 * most specific setting wins. Each code given to addCode must already have its
 * AdditionalPropertyMap built, as by Code.convertToMap.
 */
package sdk.contentdirect.webservice.models;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.webservice.util.Enumerations;

/**
 * Class contains the method to access custom application settings to the SDK.
 */
public class CustomApplicationSettings {

    private static final String TAG = CDLog.makeLogTag(CustomApplicationSettings.class);

    private Map<String, String> mDefaultVersionUnknownDeviceMap, mDefaultVersionAndroidMap,
            mCorrectVersionUnknownDeviceMap, mCorrectVersionAndroidMap;
    public String mVersion;
    private String mDeviceTypeName, mDeviceVersionName;
    private int mDeviceType;

    /**
     * Chains to the no-argument constructor so the maps exist first; without a version, mVersion
     * stays null and only "default" codes are filed.
     */
    public CustomApplicationSettings(String version) {

        this();
        mVersion = version;
    }

    public CustomApplicationSettings() {
        mDeviceType = Enumerations.DeviceType.ANDROID_PHONE.getValue();
        mDeviceTypeName = "device_type";
        mDeviceVersionName = "device_version";
        mDefaultVersionUnknownDeviceMap = new HashMap<>();
        mDefaultVersionAndroidMap = new HashMap<>();
        mCorrectVersionUnknownDeviceMap = new HashMap<>();
        mCorrectVersionAndroidMap = new HashMap<>();

    }

    /**
     * A missing or non-numeric device_type is logged and treated as 0; device_version must be
     * present.
     */
    public void addCode(Code code) {
        int type;
        String version = code.AdditionalPropertyMap.get(mDeviceVersionName);
        try {
            type = Integer.parseInt(code.AdditionalPropertyMap.get(mDeviceTypeName));
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Error parsing device type");
            type = 0;

        }

        // With mVersion "2.1", a "2.1" phone-type code goes to the most specific map and a
        // "default" type 1 code to the least; other combinations are dropped, and a repeated name
        // overwrites.
        if (version.equalsIgnoreCase(mVersion) && type == mDeviceType)
            mCorrectVersionAndroidMap.put(code.Name.toLowerCase(), code.AdditionalPropertyMap.get("value"));
        else if (version.equalsIgnoreCase(mVersion) && type == 1)
            mCorrectVersionUnknownDeviceMap.put(code.Name.toLowerCase(), code.AdditionalPropertyMap.get("value"));
        else if (type == mDeviceType && version.equalsIgnoreCase("default"))
            mDefaultVersionAndroidMap.put(code.Name.toLowerCase(), code.AdditionalPropertyMap.get("value"));
        else if (version.equalsIgnoreCase("default") && type == 1)
            mDefaultVersionUnknownDeviceMap.put(code.Name.toLowerCase(), code.AdditionalPropertyMap.get("value"));

    }

    /**
     * Matching ignores case since stored names and the query are both lowercased; a key in no map
     * gives null.
     */
    public String getValueForKey(String key) {

        key = key.toLowerCase();
        if (mCorrectVersionAndroidMap != null && mCorrectVersionAndroidMap.containsKey(key))
            return mCorrectVersionAndroidMap.get(key);

        else if (mCorrectVersionUnknownDeviceMap != null && mCorrectVersionUnknownDeviceMap.containsKey(key))
            return mCorrectVersionUnknownDeviceMap.get(key);

        else if (mDefaultVersionAndroidMap != null && mDefaultVersionAndroidMap.containsKey(key))
            return mDefaultVersionAndroidMap.get(key);

        else if (mDefaultVersionUnknownDeviceMap != null && mDefaultVersionUnknownDeviceMap.containsKey(key))
            return mDefaultVersionUnknownDeviceMap.get(key);

        else
            return null;

    }


}
