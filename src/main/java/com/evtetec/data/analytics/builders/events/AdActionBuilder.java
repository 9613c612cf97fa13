package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

/**
 * Builder for any ad events in an application.
 *
 * @see com.evtetec.data.analytics.builders.CTOBuilder
 */
public class AdActionBuilder extends CTOBuilder {

    /**
     * Private constructor to force developers to create builder object using Analytics Manager API.
     */
    private AdActionBuilder() {
        // Only reachable through createAdActionBuilder, which checks the required fields.
        super();
        eventType = EventType.AD_ACTION;
    }

    /**
     * Create builder object.
     *
     * @param adCreative Creative (image/video/app/etc.) of ad.
     * @param adPlacement Placement of ad (banner, full screen, in video).
     * @param adType Type of ad (profile, GUI, inline_video_ad_action, etc.).
     * @param adAction Action taken on ad (play, view, etc.).
     * @param adDestinationUrl Destination URL of the ad.
     * @return CTOBuilder New CTOBuilder object.
     */
    public static AdActionBuilder createAdActionBuilder(String adCreative, String adPlacement,
            String adType, String adAction, String adDestinationUrl) {
        AdActionBuilder adActionBuilder = new AdActionBuilder();
        // All five values are required. putVal stops at the first null, empty or non-finite one.
        try {
            adActionBuilder.putVal("c", adCreative);
            adActionBuilder.putVal("p", adPlacement);
            adActionBuilder.putVal("t", adType);
            adActionBuilder.putVal("a", adAction);
            adActionBuilder.putVal("du", adDestinationUrl);
            return adActionBuilder;
        } catch (CTOException e) {
            // The log lists every parameter with its value, not only the one that failed, and the
            // partly filled builder is discarded.
            adActionBuilder.logInvalidParameters(
                Arrays.asList("adCreative", "adPlacement", "adType", "adAction", "adDestinationUrl"),
                Arrays.asList(adCreative, adPlacement, adType, adAction, adDestinationUrl));
        }
        // Callers get null instead of a builder when any required value is invalid.
        return null;
    }

    /**
     * Name of offer the ad represents.
     *
     * @param adOffer Name of offer the ad represents.
     */
    public void setAdOffer(String adOffer) {
        // Optional values skip the empty-string check, so an empty or null offer is stored. Null
        // entries are dropped at build time.
        putOptionalVal("o", adOffer);
    }

    /**
     * Additional use specific context information.
     *
     * @param adContext Additional use specific context information.
     */
    public void setAdContext(String adContext) {
        putOptionalVal("cntxt", adContext);
    }

    /**
     * Use specific messaging.
     *
     * @param adMessage Use specific messaging.
     */
    public void setAdMessage(String adMessage) {
        putOptionalVal("m", adMessage);
    }

    /**
     * Portrait or lanscape orientation of the ad.
     *
     * @param adOrientation Portrait or lanscape orientation of the ad.
     */
    public void setAdOrientation(String adOrientation) {
        putOptionalVal("or", adOrientation);
    }

    /**
     * Version of the store when the event occurred.
     *
     * @param referralStoreVersion Version of the store when the event occurred.
     */
    public void setReferralStoreVersion(String referralStoreVersion) {
        putOptionalVal("rsv", referralStoreVersion);
    }
}
