/*
 * Maps a request code or provider name to a provider class name and creates that class by
 * reflection, so a provider missing from the classpath yields null. isExternal and getNameOfClass
 * list the same two codes, so adding a provider means changing both switches.
 */
package com.evtetec.id.android.external;

import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.processor.DIDInternalElement;

/**
 * A factory used to return the correct {@link DIDExternal} class for the request
 */
@DIDInternalElement
public final class DIDExternalFactory {

    private static final String TAG = DIDExternalFactory.class.getSimpleName();

    private DIDExternalFactory() {}

    /**
     * Resolves the name to a code through DIDExternalUtils and then reuses the request-code path.
     */
    protected static DIDExternal createExternal(String externalName) {
        final int requestCode = DIDExternalUtils.getRequestCode(externalName);

        return createExternal(requestCode);
    }

    @DIDInternalElement
    public static DIDExternal createExternal(int requestCode) {
        String className = getNameOfClass(requestCode);
        if (className == null) {
            DIDLogger.e(TAG, "External ID not supported [External ID: " + requestCode + "]");
            return null;
        }

        Class klass;
        try {
            klass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class returns null without logging, unlike an unknown code.
            return null; // Provider class is not available
        }
        if (klass != null) {
            try {
                // The class needs an accessible no-argument constructor; any failure is logged and
                // null is returned.
                return (DIDExternal) klass.newInstance();
            } catch (Exception e) {
                DIDLogger.logException(TAG, e);
            }
        }

        return null;
    }

    private static String getNameOfClass(int requestCode) {
        switch (requestCode) {
            case 768: // Facebook login
                return "com.evtetec.id.android.facebook.DIDFacebookExternal";
            case 769: // Google sign-in
                return "com.evtetec.id.android.google.DIDGoogleSignInExternal";
        }
        return null;
    }

    @DIDInternalElement
    public static boolean isExternal(int requestCode) {
        switch (requestCode) {
            case 768:
            case 769:
                return true;
        }

        return false;
    }
}
