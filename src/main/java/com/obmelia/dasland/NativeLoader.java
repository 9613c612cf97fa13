package com.obmelia.dasland;

/**
 * Helper class to perform thread safe Native Library loading
 *
 */
final class NativeLoader {

    private static boolean loaded     = false;

    /**
     * Attempts to load the DASL native library.
     *
     * @throws RuntimeException
     *          if the native library cannot be loaded
     */
    static synchronized void loadNativeLibrary()
            throws RuntimeException {
        if (!loaded) {
            try {
                System.loadLibrary("dasl-android");
                loaded = true;
            } catch (Error e) {
                throw new RuntimeException("Could not load dasland native library");
            }
        }
    }

    /**
     * Sets the flag without loading; later loadNativeLibrary calls then return at once.
     */
    static synchronized void markLoaded() {
        loaded = true;
    }

}
