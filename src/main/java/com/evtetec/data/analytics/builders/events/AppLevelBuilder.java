package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

/**
 * Builder class for App Level Change events.
 *
 * @see com.evtetec.data.analytics.builders.CTOBuilder
 */
public class AppLevelBuilder extends CTOBuilder {

    /**
     * Private constructor used to force developers to create the builer using Analytics Manager API.
     */
    private AppLevelBuilder() {
        super();
        eventType = EventType.LEVEL_CHANGE;
    }

    /**
     * Creates App Level Change builder.
     *
     * @param appLevel the new internal level upon change
     * @return AppLevelBuilder object that was created
     */
    public static AppLevelBuilder createAppLevelBuilder(Integer appLevel) {
        AppLevelBuilder builder = new AppLevelBuilder();
        try {
            // Null is rejected, but an Integer has no NaN or infinity check, so any int value is
            // accepted, including zero or a negative number.
            builder.putVal("l", appLevel);
            return builder;
        } catch (CTOException e) {
            builder.logInvalidParameters(Arrays.asList("appLevel"), Arrays.asList(appLevel));
        }
        return null;
    }

    /**
     * @return App level that can be retrieved from the builder.
     */
    public Integer getAppLevel() {
        // The level is stored as an Integer and read back through its string form. This relies on
        // the factory having succeeded.
        return Integer.parseInt(getVal("l"));
    }
}
