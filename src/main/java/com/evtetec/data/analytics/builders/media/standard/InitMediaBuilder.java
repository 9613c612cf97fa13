/*
 * Starts a media session record. The factory stores seven descriptive media and player values,
 * then asks the shared analytics manager for a session id keyed by the stored media id and play
 * type, and stores that id with the INIT_MEDIA action name. Every other builder in this package
 * takes an instance of this class as its base. Optional setters can add more fields after
 * creation, and the getters read stored values back by key.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.CTOAnalytics;
import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.common.Priority;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;
import java.util.Locale;

/**
 * Use this class' static factory methods to create and configure
 * an InitMediaBuilder instance, and the following methods set
 * the optional values.
 */
public class InitMediaBuilder extends CTOBuilder {

    /**
     * Each init builder is a MEDIUM-priority MEDIA_ACTION event, and both are set before any value
     * is stored.
     */
    private InitMediaBuilder() {
        eventType = EventType.MEDIA_ACTION;
        priority = Priority.MEDIUM;
    }

    public static InitMediaBuilder createInitMediaBuilderWithMediaId(
            String mediaId,
            String mediaIdSource,
            String mediaType,
            String mediaPlayType,
            String mediaPlayerId,
            String mediaPlayerType,
            String mediaPlayerVersion) {
        InitMediaBuilder builder = new InitMediaBuilder();
        try {
            builder.putVal("id", mediaId);
            builder.putVal("ids", mediaIdSource);
            builder.putVal("mt", mediaType);
            builder.putVal("mpt", mediaPlayType);
            builder.putVal("plid", mediaPlayerId);
            builder.putVal("pltp", mediaPlayerType);
            builder.putVal("plve", mediaPlayerVersion);

            // This must run after "id" and "mpt" are stored, because actionSessionKey reads them
            // back through getVal. For example, media id "abc" and play type "vod" give the lookup
            // key "abc@vod".
            String mSesId = CTOAnalytics.sharedAnalyticsManager()
                    .retrieveActionSessionWithKey(builder.actionSessionKey());
            builder.putVal("ssid", mSesId);
            // Lowercasing with Locale.US keeps the action name independent of the default locale,
            // whose case rules, such as Turkish dotted and dotless i, could otherwise change
            // letters.
            builder.putVal("mat", MediaEventType.INIT_MEDIA.toString().toLowerCase(Locale.US));
        } catch (CTOException ex) {
            builder.logInvalidParameters(Arrays.asList("mediaId", "mediaIdSource", "mediaType",
                    "mediaPlayType", "playerId", "playerType", "playerVersion"),
                    Arrays.asList(mediaId, mediaIdSource, mediaType, mediaPlayType,
                            mediaPlayerId, mediaPlayerType, mediaPlayerVersion));
            // A CTOException from any put, after the seven names and values are logged, makes the
            // factory return null rather than a partly filled builder.
            builder = null;
        }
        return builder;
    }

    /**
     * Optional values go through putOptionalVal rather than putVal and can be added after the
     * factory has returned.
     */
    public void setMediaOnDemand(final String mediaOnDemand) {
        this.putOptionalVal("modt", mediaOnDemand);
    }

    public void setMediaSubtitleLanguage(final String mediaSubtitleLanguage) {
        // This stores under the same "msl" key that SubtitleLanguageChangeBuilder uses for the
        // current subtitle language.
        this.putOptionalVal("msl", mediaSubtitleLanguage);
    }

    public void setMediaAudioLanguage(final String mediaAudioLanguage) {
        this.putOptionalVal("mal", mediaAudioLanguage);
    }

    public void setMediaDetail(final String mediaDetail) {
        this.putOptionalVal("md", mediaDetail);
    }

    /**
     * The getters return whatever the factory stored under each key; they read the same keys the
     * factory wrote.
     */
    public String getMediaId() {
        return getVal("id");
    }

    public String getMediaSessionId() {
        return getVal("ssid");
    }

    public String getMediaIdSource() {
        return getVal("ids");
    }

    public String getMediaPlayType() {
        return getVal("mpt");
    }

    public String getMediaType() {
        return getVal("mt");
    }

    public String getMediaPlayerId() {
        return getVal("plid");
    }

    public String getMediaPlayerType() {
        return getVal("pltp");
    }

    public String getMediaPlayerVersion() {
        return getVal("plve");
    }

    /**
     * Joins the stored media id and play type with "@", for example "abc" and "live" give
     * "abc@live". The factory uses this as the key for looking up the session id.
     */
    public String actionSessionKey() {
        return getMediaId().concat("@").concat(getMediaPlayType());
    }

}
