package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.common.Priority;

/**
 * Builder for app start events.
 *
 * @see com.evtetec.data.analytics.builders.CTOBuilder
 */
public class AppStartBuilder extends CTOBuilder {

    /**
     * Private constructor to force developers to create builder using Analytics Manager API.
     */
    private AppStartBuilder() {
        super();
        eventType = EventType.START;
        // HIGH replaces the MEDIUM default, like the other lifecycle events.
        priority = Priority.HIGH;
    }

    /**
     * Creates the builder object.
     *
     * @return AppStartBuilder object
     */
    public static AppStartBuilder createAppStartBuilder() {
        // Nothing is required, so this factory never returns null.
        return new AppStartBuilder();
    }

    /**
     * Id of the marketing campaign that triggered this event.
     *
     * @param startTrackingCode Id of the marketing campaign that triggered this event.
     */
    public void setStartTrackingCode(String startTrackingCode) {
        // All setters here are optional. Empty strings pass, nulls are dropped at build time, and
        // calling a setter again replaces the earlier value.
        putOptionalVal("tc", startTrackingCode);
    }

    /**
     * App run type (first, normal, upgrade, return, etc.).
     *
     * @param startRefType App run type (first, normal, upgrade, return, etc.).
     */
    public void setStartRefType(String startRefType) {
        putOptionalVal("rt", startRefType);
    }

    /**
     * Full tracking url.
     *
     * @param startTrackUrl Full tracking url.
     */
    public void setStartTrackUrl(String startTrackUrl) {
        putOptionalVal("tu", startTrackUrl);
    }

    /**
     * URL to return to referring app.
     *
     * @param startReferrerUrl URL to return to referring app.
     */
    public void setStartReferrerUrl(String startReferrerUrl) {
        putOptionalVal("ru", startReferrerUrl);
    }

    /**
     * The account id of the app referring to this app.
     *
     * @param startReferringAccountId The account id of the app referring to this app.
     */
    public void setStartReferringAccountId(String startReferringAccountId) {
        putOptionalVal("raid", startReferringAccountId);
    }

    /**
     * App referring to this app.
     *
     * @param startReferringApp App referring to this app.
     */
    public void setStartReferringApp(String startReferringApp) {
        putOptionalVal("ra", startReferringApp);
    }

    /**
     * Platform of the app referring to this app.
     *
     * @param startReferringPlatform Platform of the app referring to this app.
     */
    public void setStartReferringPlatform(String startReferringPlatform) {
        putOptionalVal("rp", startReferringPlatform);
    }

    /**
     * Invite id if the app was installed via an invite.
     *
     * @param startInviteId Invite id if the app was installed via an invite.
     */
    public void setStartInviteId(String startInviteId) {
        putOptionalVal("iid", startInviteId);
    }

    // TODO: See if we can pull this from system somehow
    /**
     * Provide type of start event to be launched.
     *
     * @param startType Type of start event launched.
     */
    public void setType(Integer startType) {
        // Key t shares its name with other builders but lives only in this builder's map.
        putOptionalVal("t", startType);
    }
}
