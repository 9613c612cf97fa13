package com.evtetec.id.android.external;

import java.util.Locale;

/**
 * Request codes of the social providers, by provider name.
 */
public class DIDExternalUtils {

    public static int getRequestCode(String externalName) {
        if (externalName == null) {
            return -1;
        }
        switch (externalName.toLowerCase(Locale.US)) {
            case "facebook":
                return 768;
            case "google":
                return 769;
            default:
                return -1;
        }
    }
}
