package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

/**
 * Builder for any custom events in an application.
 *
 * @see com.evtetec.data.analytics.builders.CTOBuilder
 */
public class CustomActionBuilder extends CTOBuilder {

    /**
     * Private constructor used to force developers to create the Builder using Analytics Manager API.
     */
    private CustomActionBuilder() {
        super();
        eventType = EventType.ACTION;
    }

    /**
     * Creates and returns Custom Event builder.
     *
     * @param actionTier1 Primary event tier
     * @return CustomBuilder object
     */
    public static CustomActionBuilder createCustomActionBuilder(String actionTier1) {
        // Only tier 1 is required. Tiers 2 to 6 and the message are optional.
        CustomActionBuilder customActionBuilder = new CustomActionBuilder();
        try {
            // A null or empty tier 1 makes the factory log the error and return null.
            customActionBuilder.putVal("t1", actionTier1);
            return customActionBuilder;
        } catch (CTOException e) {
            customActionBuilder.logInvalidParameters(Arrays.asList("tier1"), Arrays.asList(actionTier1));
        }
        return null;
    }

    // TODO: Maybe make this a setter?

    /**
     * Optional messaging.
     *
     * @param value Message type value
     */
    public void setActionMessage(String value) {
        putOptionalVal("m", value);
    }

    //TODO: Consider making the tiers a dictionary object instead. Might cause issues with encryption though

    /**
     * First sub event tier.
     *
     * @param value Tier 2 event value
     */
    public void setActionTier2(String value) {
        // Tiers are stored independently, so a higher tier can be set without the lower ones.
        putOptionalVal("t2", value);
    }

    /**
     * Second sub event tier.
     *
     * @param value Tier 3 event value.
     */
    public void setActionTier3(String value) {
        putOptionalVal("t3", value);
    }

    /**
     * Third sub event tier.
     *
     * @param value Tier 4 event value.
     */
    public void setActionTier4(String value) {
        putOptionalVal("t4", value);
    }

    /**
     * Fourth sub event tier.
     *
     * @param value Tier 5 event value.
     */
    public void setActionTier5(String value) {
        putOptionalVal("t5", value);
    }

    /**
     * Fifth sub tier event.
     *
     * @param value Tier 6 event value.
     */
    public void setActionTier6(String value) {
        putOptionalVal("t6", value);
    }
}
