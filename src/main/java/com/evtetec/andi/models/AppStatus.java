/*
 * Immutable pair of an app's package name and its last-access time in epoch milliseconds.
 */
package com.evtetec.andi.models;

import java.util.Date;

public class AppStatus {

    private final String appId;
    private final long lastAccessed;

    public static AppStatus of(String packageName, long lastAccessed) {
        // A null package name is rejected here; the private constructor does no checks.
        if (packageName == null)
            throw new IllegalArgumentException("Cannot accept null packageName");

        return new AppStatus(packageName, lastAccessed);
    }

    private AppStatus(String appId, long lastAccessed) {
        this.appId = appId;
        this.lastAccessed = lastAccessed;
    }

    public String toString() {
        return "package: " + appId + ", accessed: " + new Date(lastAccessed);
    }
}
