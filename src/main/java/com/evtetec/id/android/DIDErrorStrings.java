package com.evtetec.id.android;

import com.evtetec.id.android.localization.DIDLocalizationAndConfigManager;

/**
 * Localized text for an error code, from the loaded localization (the code itself when there is
 * none).
 */
public class DIDErrorStrings {

    public static String getString(String errorCode) {
        if (errorCode == null) {
            return null;
        }
        return DIDLocalizationAndConfigManager.getInstance().getMessage(errorCode);
    }
}
