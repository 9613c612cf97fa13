/*
 * Contract for recording first-launch and monthly-playback analytics events and for stopping
 * delivery.
 */
package com.obmelia.drmagent.v2.internal.analytics;

import java.util.Map;

public interface AnalyticsTracker {
    void recordFirstLaunch(Map<String, String> data);

    void recordMonthlyPlayback(Map<String, String> data);

    void stop();
}
