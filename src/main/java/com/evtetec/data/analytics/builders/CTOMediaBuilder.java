package com.evtetec.data.analytics.builders;

import com.evtetec.data.analytics.CTOAnalytics;
import com.evtetec.data.analytics.builders.media.standard.InitMediaBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;
import com.evtetec.data.analytics.util.CTOUtils;

import java.util.Locale;

/**
 * Intermediate class used to hold common media variables across media events.
 *
 * @see com.evtetec.data.analytics.builders.CTOBuilder
 */
public abstract class CTOMediaBuilder extends CTOBuilder {

    /**
     * Pull media variables from the Init media builder.
     *
     * @param initMediaBuilder Builder containing common media variables.
     */
    protected CTOMediaBuilder(InitMediaBuilder initMediaBuilder) {
        // With a null init builder, nothing is stored and eventType stays null.
        if (initMediaBuilder == null) {
            CTOUtils.logError("Could not create " + this.getClass().getSimpleName() + " because initMediaBuilder is null");
            return;
        }
        try {
            // putVal throws on the first invalid value, leaving later keys unset and eventType
            // null. The error is logged, not rethrown.
            putVal("id", initMediaBuilder.getMediaId());
            putVal("ids", initMediaBuilder.getMediaIdSource());
            putVal("ssid", CTOAnalytics.sharedAnalyticsManager().retrieveActionSessionWithKey(initMediaBuilder.actionSessionKey()));
            putVal("mpt", initMediaBuilder.getMediaPlayType());
            putVal("mt", initMediaBuilder.getMediaType());
            putVal("plid", initMediaBuilder.getMediaPlayerId());
            putVal("pltp", initMediaBuilder.getMediaPlayerType());
            putVal("plve", initMediaBuilder.getMediaPlayerVersion());
            eventType = EventType.MEDIA_ACTION;
        } catch (CTOException e) {
            CTOUtils.logError("Could not create " + this.getClass().getSimpleName() + " because required parameters on initMediaBuilder are invalid");
        }
    }

    // TODO: Should we just let developers pass incorrect values?
    /**
     * Before passing off the builder, ensure the mat value is lowercased.
     *
     * @param builderHelper Pointer to information that does not change building to building.
     * @return Processed builder as a JSON String.
     */
    @Override
    public String build(BuilderHelper builderHelper) {
        // Lowercasing happens before super.build so the JSON carries the lowercased mat. Locale.US
        // keeps the result independent of the device locale.
        putOptionalVal("mat", getVal("mat").toLowerCase(Locale.US));
        return super.build(builderHelper);
    }
}
