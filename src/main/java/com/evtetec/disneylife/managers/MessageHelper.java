/*
 * Resolves UI text, titles and button labels for a message key from the localized messages in
 * configuration. getLocalizedMessage looks in the app's current OldConfig first. When the key is
 * absent there, or that config cannot be loaded, it looks in a default JSON asset that is parsed
 * once and cached. Text lookups alone fall back further to NautilusHelper and then to "", and one
 * overload finally to an Android string resource; title and label lookups return "" when nothing
 * matches.
 */
package com.evtetec.disneylife.managers;

import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.horizonhttp.datamodel.config.LocalizedMessage;
import com.evtetec.horizonhttp.datamodel.config.OldConfig;
import com.google.gson.Gson;
import com.google.inject.Singleton;

import java.io.InputStream;

@Singleton
public class MessageHelper {

    /**
     * Captured once when the class loads, so every method uses the instance that
     * HorizonAppBase.getInstance returned at that moment.
     */
    private static HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    private static OldConfig oldConfig = null;
    private static final String TAG = "MessageHelper";

    public static String getLocalizedString(String key) {
        if (key == null || key.equals("")) return "";

        // getLocalizedMessage returns a LocalizedMessage, so this call picks the LocalizedMessage
        // overload below and does not recurse into the String one.
        String value = getLocalizedString(getLocalizedMessage(key));
        if (value.equals("")) {
            value = NautilusHelper.getValue(key);
            Log.d(TAG, "Key not in Nautilus nor config-- Key:[" + key + "] = [" + value + "]");
            if (value == null || value.equals("")){
                Log.d(TAG, "Key not in NautilusHelper either: [" + key + "]");
                value = "";
            }
        }
        return value;
    }

    public static String getLocalizedString(String key, int altResourceNumber) {
        String value = getLocalizedString(key);
        if (value.equals("")) {
            // Reached only when the config, the default asset and NautilusHelper all yield "" for
            // the key.
            value = horizonApp.getString(altResourceNumber);
        }
        return value;
    }

    public static String getLocalizedString(LocalizedMessage message) {
        if (message != null && message.getData() != null && message.getData().size() > 0) {
            // Only the text of the first data entry is used; any further entries are ignored.
            return message.getData().get(0).getText();
        }
        return "";
    }

    public static String getLocalizedTitleString(String key) {
        return getLocalizedTitleString(getLocalizedMessage(key));
    }

    public static String getLocalizedTitleString(LocalizedMessage message) {
        if (message != null && !StringUtils.isEmpty(message.getTitle())) {
            return message.getTitle();
        }
        return "";
    }

    public static String getLocalizedButtonLabel(String key, int buttonNumber) {
        return getLocalizedButtonLabel(getLocalizedMessage(key), buttonNumber);
    }

    public static String getLocalizedButtonLabel(LocalizedMessage message, int buttonNumber) {
        // buttonNumber is a zero-based index, used only when it is below the list size; with two
        // buttons, 0 and 1 give labels and 2 gives "".
        if (message != null && message.getButtons() != null && message.getButtons().size() > buttonNumber) {
            return message.getButtons().get(buttonNumber).getLabel();
        }
        return "";
    }

    public static LocalizedMessage getLocalizedMessage(String key) {
        OldConfig configTemp = null;
        try {
            configTemp = horizonApp.getOldConfig();
        }
        catch (Exception e) {
            // A failure to load the current config is logged and treated like a missing key, so
            // the lookup moves on to the default asset.
            Log.e(TAG, "Error loading config for Message Manager", e);
        }
        LocalizedMessage message = getLocalizedMessageFromConfig(configTemp, key);
        if (message != null) {
            return message;
        } else {
            return getLocalizedMessageFromConfig(loadLocalOldConfig(), key);
        }
    }

    private static LocalizedMessage getLocalizedMessageFromConfig(OldConfig configTemp, String key) {
        if (configTemp == null) {
            return null;
        }
        if (configTemp.getLocalizedMessages() == null) {
            return null;
        }
        if (!configTemp.getLocalizedMessages().containsKey(key)) {
            return null;
        }
        return configTemp.getLocalizedMessages().get(key);
    }

    private static OldConfig loadLocalOldConfig() {
        // Parsed once and kept in the static field. A failed load returns null without caching
        // anything, so the next call tries the asset again.
        if (oldConfig == null) {
            try {
                InputStream is = horizonApp.getAssets().open("localized_messages_default.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                // The bytes are decoded as UTF-8 before Gson maps the JSON onto OldConfig.
                String json = new String(buffer, "UTF-8");
                oldConfig = new Gson().fromJson(json, com.evtetec.horizonhttp.datamodel.config.OldConfig.class);
                return oldConfig;
            } catch (Exception e) {
                Log.e(TAG, "loadLocal error", e);
                return null;
            }
        } else {
            return oldConfig;
        }
    }
}
