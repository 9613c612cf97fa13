package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.common.Priority;

/**
 * Builders for App Background events.
 *
 * @see com.evtetec.data.analytics.builders.CTOBuilder
 */
public class AppBackgroundBuilder extends CTOBuilder {

    /**
     * Private constructor used to force developers to create builder object using Analytics
     * Manager API.
     */
    private AppBackgroundBuilder() {
        super();
        eventType = EventType.BACKGROUND;
        // HIGH overrides the MEDIUM default set in CTOBuilder.
        priority = Priority.HIGH;
    }

    /**
     * Create the App Background builder object.
     *
     * @return CTOBuilder Created builder.
     */
    public static AppBackgroundBuilder createAppBackgroundBuilder() {
        return new AppBackgroundBuilder();
    }

    /**
     * Sets the type of the events launch.
     *
     * @param type the type of event being launched
     */
    public void setType(Integer type) {
        // This value is optional, so a null type is stored in the map and later dropped from the
        // JSON.
        putOptionalVal("t", type);
    }
}
