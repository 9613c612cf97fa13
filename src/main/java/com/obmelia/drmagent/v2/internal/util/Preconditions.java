/*
 * Runtime argument and thread checks that throw on failure; both are skipped entirely while the
 * package-private enabled flag is false.
 */
package com.obmelia.drmagent.v2.internal.util;

import android.os.Looper;

public final class Preconditions {

    static boolean enabled = true;

    public static void checkArgument(boolean argument) {
        if (enabled) {
            if (!argument) {
                throw new IllegalArgumentException();
            }
        }
    }

    public static void checkNotMainThread() {
        if (enabled) {
            // A thread without a looper gets null here and passes the check.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("In applications main thread");
            }
        }
    }

}
