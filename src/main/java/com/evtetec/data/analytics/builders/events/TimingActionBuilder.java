/*
 * Builds a timing event. The factory writes five required values, including an elapsed time in
 * milliseconds and an integer result, and returns null after logging if putVal throws on any of
 * them.
 */
package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

public class TimingActionBuilder extends CTOBuilder {

    private TimingActionBuilder() {
        super();
        this.eventType = EventType.TIMING;
    }
    
    
    /**
     * Elapsed time is an Integer count of milliseconds. For example, a 2.5-second step is passed
     * as 2500.
     */
    public static TimingActionBuilder createTimingActionBuilder(String timingContext, String timingLocation, Integer timingElapsedTimeMs,
                                                          String timingPathName, Integer timingResult) {
        TimingActionBuilder timingActionBuilder = new TimingActionBuilder();
                
        try {
            timingActionBuilder.putVal("c", timingContext);
            timingActionBuilder.putVal("l", timingLocation);
            timingActionBuilder.putVal("etms", timingElapsedTimeMs);
            timingActionBuilder.putVal("pn", timingPathName);
            timingActionBuilder.putVal("r", timingResult);
        } catch (CTOException e) {
            // Names and values are paired by position across the two lists. The method returns
            // null right after logging.
            timingActionBuilder.logInvalidParameters(Arrays.asList("timingContext", "timingLocation", "timingElapsedTimeMs", "timingPathName", "timingResult"), 
                                                     Arrays.asList(timingContext, timingLocation, timingElapsedTimeMs, timingPathName, timingResult));
            return null;
        }
        return timingActionBuilder;
    }
}
