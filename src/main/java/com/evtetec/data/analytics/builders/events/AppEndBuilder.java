package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.common.Priority;

/**
 * Builder for App End events.
 */
public class AppEndBuilder extends CTOBuilder {

    /**
     * Private constructor to force developers to create builder using Analytics Manager API.
     */
    private AppEndBuilder() {
        super();
        eventType = EventType.END;
        // Lifecycle events use HIGH instead of the MEDIUM default.
        priority = Priority.HIGH;
    }

    /**
     * Creates and returns the End event builder object.
     *
     * @return CTOBuilder object.
     */
    public static AppEndBuilder createAppEndBuilder() {
        // There are no required values, so this never returns null.
        return new AppEndBuilder();
    }

    /**
     * Sets the type of the events launch.
     *
     * @param type the type of event being launched
     */
    public void setType(Integer type) {
        putOptionalVal("t", type);
    }
}
