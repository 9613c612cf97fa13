/*
 * Holds shared static values for the SDK: logger names, the default media format, caption file
 * names, license server paths and timeouts, a preference key, and intent actions, extras and codes
 * for playback errors and the foreground audio service. The license values fit together: the
 * connection timeout of 30 plus the data timeout of 60 equals the 90 of
 * LICENSE_ACQUISITION_MAX_WAIT.
 */
package com.cd.sdk.lib.models;

import com.cd.sdk.lib.models.enums.Enums;

/**
 * API Constants
 */
public class Constants {
    /**
     * Log Names
     */
    public static final String LOGGER_NAME = "com.ascendon";
    /**
     * Built from LOGGER_NAME, giving "com.ascendon.sdk", a child of the root name in dotted logger
     * naming.
     */
    public static final String SDK_LOGGER_NAME = LOGGER_NAME + ".sdk";

    public static final Enums.MediaFormatType DEFAULT_MEDIA_FORMAT = Enums.MediaFormatType.SmoothStreaming;

    public static final int FOREGROUND_SERVICE_ID = 20150704;
    /**
     * The three audio service actions share one dotted prefix and differ only in the segment after
     * "action.".
     */
    public static final String AUDIO_FOREGROUND_SERVICE_ACTION_MAIN = "cd.sdk.samples.services.foregroundaudioservice.action.main";
    public static final String AUDIO_FOREGROUND_SERVICE_ACTION_NEXT = "cd.sdk.samples.services.foregroundaudioservice.action.next";
    public static final String AUDIO_FOREGROUND_SERVICE_ACTION_PLAY_PAUSE = "cd.sdk.samples.services.foregroundaudioservice.action.play_pause";
    public static final String CAPTION_TEMP_FOLDER = "temp";
    public static final String CLOSED_CAPTIONS_DFXP = "closedCaptions.dfxp";
    public static final String CAPTION_METADATA_FILENAME = "captions.json";
    public static final String DFXP_EXTENSION = ".dfxp";
    public static final String PREFERENCES_SHOW_SUBTITLES = "PREFERENCES_SHOW_SUBTITLES";

    /**
     * Matches the 23-character limit that android.util.Log places on tag names on older Android
     * versions.
     */
    public static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * Default Asset Files
     */
    public static final String DEFAULT_ENVIRONMENT_SETTINGS_FILE = "environmentSettings.json";

    /**
     * Environment Paths
     */
    public static final String CD_SERVICE_URL = "https://services.";
    /**
     * Both endpoint paths start with "/", so they must follow a host; CD_SERVICE_URL ends in a dot
     * and needs the rest of the host name before a path is joined.
     */
    public static final String CD_WIDEVINE_SERVER_ENDPOINT = "/current/WidevineRightsManager.aspx";
    public static final String CD_LICENSE_SERVER_ENDPOINT = "/current/PlayReadyRightsManager.asmx";

    /**
     * Foreground Audio Service broadcast intent filters
     */
    public static String START_PLAYER = "startPlayer";

    /**
     * The maximum time to wait for a license to be acquired (seconds)
     */
    public static final int LICENSE_ACQUISITION_MAX_WAIT = 90;

    /**
     * The default connection timeout for a license server request.
     */
    public static final int LICENSE_ACQUISITION_CONNECTION_TIMEOUT = 30;

    /**
     * The default data timeout for a license server request.
     */
    public static final int LICENSE_ACQUISITION_CONNECTION_DATA_TIMEOUT = 60;

    public static final String SHARED_PREF_USER_SETTINGS = "__CD_USERSETTINGS__";

    /**
     * Start, reconnect and stop actions for the audio foreground service, each a distinct intent
     * action string.
     */
    public static final String START_AUDIO_FOREGROUND_SERVICE = "cd.sdk.samples.services.foregroundaudioservice.startservice";
    public static final String RECONNECT_AUDIO_FOREGROUND_SERVICE = "cd.sdk.samples.services.foregroundaudioservice.reconnectservice";
    public static final String STOP_AUDIO_FOREGROUND_SERVICE = "cd.sdk.samples.services.foregroundaudioservice.stopservice";
    /**
     * Each numeric code sits beside the intent action it pairs with: 998 for a general DRM error,
     * 997 for no rights available, 996 for media player initialization failure.
     */
    public static final int INTENT_PLAYBACK_ERR_DRM_GENERAL_CODE = 998;
    public static final String INTENT_PLAYBACK_ERR_DRM_GENERAL = "app.contentdirect.shared.player.INTENT_PLAYBACK_ERR_DRM_GENERAL";
    public static final int INTENT_PLAYBACK_NO_RIGHTS_AVAILABLE_CODE = 997;
    public static final String INTENT_PLAYBACK_NO_RIGHTS_AVAILABLE = "app.contentdirect.shared.player.INTENT_PLAYBACK_NO_RIGHTS_AVAILABLE";
    /**
     * Extra key under which an error message string can travel with the playback error intents.
     */
    public static final String INTENT_PLAYBACK_STRING_EXTRA_ERR_MSG = "app.contentdirect.shared.player.INTENT_PLAYBACK_STRING_EXTRA_ERR_MSG";
    public static final int INTENT_PLAYBACK_MEDIA_PLAYER_INIT_FAILED_CODE = 996;
    public static final String INTENT_PLAYBACK_MEDIA_PLAYER_INIT_FAILED = "app.contentdirect.shared.player.INTENT_PLAYBACK_MEDIA_PLAYER_INIT_FAILED";

    public static final String DRM_ERROR = "DRM_ERROR";

    // Stand alone play
    public static final String PLAY_MEDIA_REQUEST = "app.ascendon.shared.player.MEDIA_REQUEST";
}
