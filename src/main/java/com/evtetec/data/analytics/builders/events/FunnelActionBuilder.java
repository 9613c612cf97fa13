package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

/**
 * Builder for funnel action events in an application.
 *
 * @see com.evtetec.data.analytics.builders.CTOBuilder
 */
public class FunnelActionBuilder extends CTOBuilder {

    /**
     * Default constructor used to force developers to create the builder using Analytics Manager API.
     */
    private FunnelActionBuilder() {
        super();
        eventType = EventType.FUNNEL_ACTION;
    }

    /**
     * Creates and return Funnel builder object.
     *
     * @param funnelId        Id of the funnel event.
     * @param funnelType      Level of the funnel (subfunnel or phase).
     * @param funnelTitle     Name of the funnel being interacted with.
     * @param funnelMilestone key milestone in the sub funnel or phase.
     * @param funnelLocation  The location where the funnel is taking place (in-app or web).
     * @return FunnelActionBuilder object that was created.
     */
    public static FunnelActionBuilder createFunnelActionBuilder(String funnelId, String funnelType,
            String funnelTitle, String funnelMilestone, String funnelLocation) {
        FunnelActionBuilder funnelActionBuilder = new FunnelActionBuilder();
        try {
            // All five funnel fields are required. The first null or empty one aborts the factory,
            // and the rest are not stored.
            funnelActionBuilder.putVal("fid", funnelId);
            funnelActionBuilder.putVal("fty", funnelType);
            funnelActionBuilder.putVal("fti", funnelTitle);
            funnelActionBuilder.putVal("fm", funnelMilestone);
            funnelActionBuilder.putVal("fl", funnelLocation);
            return funnelActionBuilder;
        }  catch (CTOException e) {
            // The names follow the factory parameter order, so each logged name lines up with its
            // value.
            funnelActionBuilder.logInvalidParameters(
                    Arrays.asList("funnelId", "funnelType", "funnelTitle", "funnelMilestone", "funnelLocation"),
                    Arrays.asList(funnelId, funnelType, funnelTitle, funnelMilestone, funnelLocation));
        }
        // Null means at least one required field was rejected.
        return null;
    }
}
