package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

/**
 * Builder class for App Perfomance events.
 *
 * @see com.evtetec.data.analytics.builders.CTOBuilder
 */
public class AppPerformanceBuilder extends CTOBuilder {

    /**
     * Private constructor used to force developers to create the builder using Analytics Manager API.
     */
    private AppPerformanceBuilder() {
        super();
        eventType = EventType.PERF;
    }

    /**
     * Creates App Performance builder.
     *
     * @return AppPerformanceBuilder object that was created
     */
    public static AppPerformanceBuilder createAppPerformanceBuilder(String performanceMetric,
            Integer performanceValue) {
        AppPerformanceBuilder builder = new AppPerformanceBuilder();
        try {
            builder.putVal("m1", performanceMetric);
            builder.putVal("v1", performanceValue);
            return builder;
        } catch (CTOException e) {
            builder.logInvalidParameters(Arrays.asList("appPerformanceMetric", "appPerformanceValue"),
                    Arrays.asList(performanceMetric, performanceValue));
        }
        return null;
    }

    // TODO: Could put metric into enum and have param that takes enums?

    /**
     * Name of the performance metric at the given index.
     *
     * @param performanceMS Name of the performance metric.
     * @param id Id
     */
    public void setAppPerformanceMetricN(String performanceMS, Integer id) {
        // Ids above 25 are ignored without a log, so keys run at most to m25. Id 1 overwrites the
        // metric set by the factory.
        if (id > 25) {
            return;
        }
        String key = "m" + id;
        putOptionalVal(key, performanceMS);
    }

    /**
     * The value of the metric.
     *
     * @param value  The value of the metric.
     * @param id Id
     */
    public void setAppPerformanceValueN(String value, Integer id) {
        if (id > 25) {
            return;
        }
        // Values set here are strings and serialize as JSON strings. The factory's v1 is an
        // Integer and serializes as a number.
        String key = "v" + id;
        putOptionalVal(key, value);
    }
}
