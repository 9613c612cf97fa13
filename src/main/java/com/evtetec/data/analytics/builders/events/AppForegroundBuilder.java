package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.common.Priority;

/**
 * Builder for App Foreground events.
 *
 * @see com.evtetec.data.analytics.builders.CTOBuilder
 */
public class AppForegroundBuilder extends CTOBuilder {

    /**
     * Private constructor used to force developers to create the builder using Analytics Manager API.
     */
    private AppForegroundBuilder() {
        super();
        eventType = EventType.FOREGROUND;
        // HIGH replaces the MEDIUM default, matching the other lifecycle builders.
        priority = Priority.HIGH;
    }

    /**
     * Creates and returns App Foreground event builder.
     *
     * @return AppForegroundBuilder object that was created.
     */
    public static AppForegroundBuilder createAppForegroundBuilder() {
        return new AppForegroundBuilder();
    }

    /**
     * Sets the type of the events launch.
     *
     * @param type the type of event being launched
     */
    public void setType(Integer type){
        // This integer is optional. A null type is kept in the map and skipped when building.
        putOptionalVal("t", type);
    }
}
