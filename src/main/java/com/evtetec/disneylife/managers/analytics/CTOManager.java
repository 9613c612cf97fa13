/*
 * Sends the app's analytics events to the CTOAnalytics library through one shared CTOManager
 * instance. Callers report app lifecycle changes, media playback, downloads, page views,
 * navigation, search, sign-in and custom actions, and each call becomes a builder object passed to
 * logCTO. Media methods share one pattern: they build a session key from the core id and a
 * play-type code, start an action session when none is found, build an InitMediaBuilder, convert
 * the player time from milliseconds to seconds and log the specific event. The instance also keeps
 * the last page name and page-id source, the current audio language and the current subtitle
 * language, which later events read. initializeCTO should run before any tracking call, because it
 * reads the enable flag and initialises the library.
 */
package com.evtetec.disneylife.managers.analytics;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.evtetec.data.analytics.CTOAnalytics;
import com.evtetec.data.analytics.builders.events.AppBackgroundBuilder;
import com.evtetec.data.analytics.builders.events.AppEndBuilder;
import com.evtetec.data.analytics.builders.events.AppForegroundBuilder;
import com.evtetec.data.analytics.builders.events.AppStartBuilder;
import com.evtetec.data.analytics.builders.events.CustomActionBuilder;
import com.evtetec.data.analytics.builders.events.GuestInfoBuilder;
import com.evtetec.data.analytics.builders.events.NavigationActionBuilder;
import com.evtetec.data.analytics.builders.events.PageViewActionBuilder;
import com.evtetec.data.analytics.builders.events.SearchActionBuilder;
import com.evtetec.data.analytics.builders.global.GlobalFlexDataBuilder;
import com.evtetec.data.analytics.builders.media.standard.AudioLanguageChangeBuilder;
import com.evtetec.data.analytics.builders.media.standard.BitrateChangeBuilder;
import com.evtetec.data.analytics.builders.media.standard.BufferCompleteBuilder;
import com.evtetec.data.analytics.builders.media.standard.BufferEndBuilder;
import com.evtetec.data.analytics.builders.media.standard.BufferStartBuilder;
import com.evtetec.data.analytics.builders.media.standard.BufferWarningEndBuilder;
import com.evtetec.data.analytics.builders.media.standard.BufferWarningStartBuilder;
import com.evtetec.data.analytics.builders.media.standard.InitMediaBuilder;
import com.evtetec.data.analytics.builders.media.standard.MediaErrorBuilder;
import com.evtetec.data.analytics.builders.media.standard.MediaPauseBuilder;
import com.evtetec.data.analytics.builders.media.standard.MediaPlayBuilder;
import com.evtetec.data.analytics.builders.media.standard.MediaStopBuilder;
import com.evtetec.data.analytics.builders.media.standard.PercentReachedBuilder;
import com.evtetec.data.analytics.builders.media.standard.PlayerCloseBuilder;
import com.evtetec.data.analytics.builders.media.standard.ScrubFromBuilder;
import com.evtetec.data.analytics.builders.media.standard.ScrubToBuilder;
import com.evtetec.data.analytics.builders.media.standard.SubtitleLanguageChangeBuilder;
import com.evtetec.data.analytics.builders.media.standard.UpdatePlayheadBuilder;
import com.evtetec.data.analytics.util.CTOUtils;
import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.managers.DownloadManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.SocialManager;
import com.evtetec.disneylife.utils.DownloadUtils;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.InboxMessageModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;
import com.evtetec.horizonhttp.datamodel.profile.Profile;

import java.util.Arrays;
import java.util.List;

import sdk.contentdirect.common.message.DownloadStatusBroadcastMessage;

/**
 * Public entry points check _enableAnalytics before doing anything else. Package-private helpers
 * either check it in the method they delegate to or go through trackCustomActionEvents,
 * trackNavEvent or trackSearchEvent, which check it. Arguments are evaluated before those checks
 * and outside their try blocks, so a null item or a missing map entry throws to the caller even
 * when analytics is off.
 */
public class CTOManager {
    private static final String TAG = CTOManager.class.getName();

    /**
     * Lazily created by getInstance; every method that calls CTOManager.getInstance() ends up on
     * this same object.
     */
    private static CTOManager _instance;
    private Context _context;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    /**
     * Monitor held by getInstance only while it creates the first instance; later calls see a
     * non-null _instance and skip locking.
     */
    private static Object lock = new Object();
    /**
     * Starts as Unknown so trackNavEvent can call getValue() before any page has been tracked.
     * trackPageNav replaces it after each page view.
     */
    private CTOPageIdSource _prevPageIdSource = CTOPageIdSource.Unknown;
    /**
     * Name of the last page passed to trackPageNav. It stays null until the first page view, and
     * it only changes while analytics is enabled, because trackPageNav returns before the update
     * when the flag is false.
     */
    private String _prevLocation;
    /**
     * Language state for the current media item. trackMediaInitForCoreId resets it, and
     * trackLanguageChangeForCoreId reads it to skip repeats and to fill the "previous language"
     * field.
     */
    private String currentAudioLang;
    private String currentSubtitleLang;
    /**
     * True by default, so tracking calls made before initializeCTO are not suppressed.
     * initializeCTO overwrites it with the backend setting.
     */
    private boolean _enableAnalytics = true;

    private CTOManager() {
    }

    /**
     * Double-checked creation: the outer null test avoids taking the lock on every call, and the
     * inner test stops two threads that both passed the outer test from creating two instances.
     */
    public static CTOManager getInstance() {
        if (_instance == null) {
            synchronized (lock) {
                if (_instance == null) {
                    _instance = new CTOManager();
                }
            }
        }
        return _instance;
    }

    /**
     * Builds a new array on each call, so each caller gets its own nine thresholds from 10 to 90
     * with reached set to false. Marking one playback's thresholds as reached does not affect
     * another's.
     */
    public static PercentReached[] getPercentReached() {
        return new PercentReached[]{
                new PercentReached(10),
                new PercentReached(20),
                new PercentReached(30),
                new PercentReached(40),
                new PercentReached(50),
                new PercentReached(60),
                new PercentReached(70),
                new PercentReached(80),
                new PercentReached(90)
        };
    }

    /**
     * Returns the page name recorded by the latest trackPageNav, or null if none was recorded.
     * Many custom-action helpers pass it as their third tier.
     */
    public String getLastLocation() {
        return _prevLocation;
    }

    /**
     * Keeps the context, reads the enable flag and returns at once when analytics is disabled, so
     * the library is never initialised in that case. When analytics is enabled, it initialises
     * CTOAnalytics from the CTOAnalyticsConfig.plist asset, points it at the configured collector
     * host and turns library debugging off.
     */
    public void initializeCTO(Context context) {
        this._context = context;
        this._enableAnalytics = BackendSelectorConstants.getEnabledAnalytics();

        if (this._enableAnalytics == false) {
            return;
        }

        try {
            // The application context is used rather than the passed context, so the library holds
            // no reference to a short-lived component such as an activity.
            CTOAnalytics.init(_context.getApplicationContext(), _context.getAssets().open("CTOAnalyticsConfig.plist"));
            CTOAnalytics.sharedAnalyticsManager().setApiHost(BackendSelectorConstants.getAnalyticsCollectorUrl());
        } catch (Exception ex) {
            // Errors from opening the asset or from init are logged and swallowed.
            // _enableAnalytics stays true, so later tracking calls still reach
            // sharedAnalyticsManager.
            Log.e(TAG, "CTOAnalytics.init error", ex);
        }

        // Runs even when init threw, so debugging is switched off whenever analytics is enabled.
        setDebug(false);
    }

    /**
     * A no-op while analytics is disabled, so the library's debugging switch is never touched
     * before initializeCTO has enabled it.
     */
    public void setDebug(boolean enabled) {

        if (this._enableAnalytics == false) {
            return;
        }

        if (enabled) {
            CTOUtils.enableDebugging();
        } else {
            CTOUtils.disableDebugging();
        }
    }

    /**
     * Falls back to "1.0" if reading the app version throws, so building an InitMediaBuilder never
     * fails on the version argument.
     */
    private String getPlayerVersion() {
        try {
            return horizonApp.getAppVersion();
        } catch (Exception e) {
            return "1.0";
        }
    }

    /**
     * The four lifecycle methods (start, pause/background, resume/foreground, end) each log one
     * argument-free builder and have no session or state handling.
     */
    public void trackAppStart() {
        if (_enableAnalytics == false) {
            return;
        }

        AppStartBuilder builder = AppStartBuilder.createAppStartBuilder();
        CTOAnalytics.sharedAnalyticsManager().logCTO(builder);
    }


    public void trackAppPause() {
        if (_enableAnalytics == false) {
            return;
        }

        AppBackgroundBuilder builder = AppBackgroundBuilder.createAppBackgroundBuilder();
        CTOAnalytics.sharedAnalyticsManager().logCTO(builder);
    }

    public void trackAppResume() {
        if (_enableAnalytics == false) {
            return;
        }

        AppForegroundBuilder builder = AppForegroundBuilder.createAppForegroundBuilder();
        CTOAnalytics.sharedAnalyticsManager().logCTO(builder);
    }

    public void trackAppEnd() {
        if (_enableAnalytics == false) {
            return;
        }

        AppEndBuilder builder = AppEndBuilder.createAppEndBuilder();
        CTOAnalytics.sharedAnalyticsManager().logCTO(builder);
    }

    /**
     * Opens or reuses the media session for this item and play type, logs an InitMedia event and
     * records the starting audio and subtitle languages for later change events.
     */
    public void trackMediaInitForCoreId(String coreId, ModuleContentType moduleType, MediaPlayType type, String currentAudioLang, String currentSubtitleLang) {
        if (_enableAnalytics == false) {
            return;
        }

        // Example: core id "123" streamed gives the key "123@st". The lookup uses the joined key,
        // while the start call receives the id and the code separately.
        String coreIdSessionKey = coreId + "@" + getStringFromMediaPlayType(type);
        if (CTOAnalytics.sharedAnalyticsManager().retrieveActionSessionWithKey(coreIdSessionKey) == null) {
            CTOAnalytics.sharedAnalyticsManager().startActionSessionWithKey(coreId, getStringFromMediaPlayType(type));
            Log.d(TAG, "startActionSession - Media Init:  " + coreIdSessionKey);
        }

        // All media methods build the init object the same way: the core id, the literal "core", a
        // media code from the content type, the play-type code, the player type (passed twice) and
        // the app version.
        InitMediaBuilder initMedia = InitMediaBuilder.createInitMediaBuilderWithMediaId(
                coreId,
                "core",
                getMediaTypeForContentType(moduleType),
                getStringFromMediaPlayType(type),
                getPlayerTypeForContentType(moduleType),
                getPlayerTypeForContentType(moduleType),
                getPlayerVersion());

        // Cleared before the null check, so a failed init still forgets the previous item's
        // languages rather than carrying them into the next item.
        this.currentAudioLang = null;
        this.currentSubtitleLang = null;

        if (initMedia == null) {
            Log.e(TAG, "MediaInit initMedia error:  " + coreIdSessionKey);
            return;
        }

        // Only a non-empty language is recorded. An empty or null argument leaves the field null,
        // and trackLanguageChangeForCoreId then reports the previous language as "none".
        if (StringUtils.isEmpty(currentAudioLang) == false) {
            initMedia.setMediaAudioLanguage(currentAudioLang);
            this.currentAudioLang = currentAudioLang;
        }

        if (StringUtils.isEmpty(currentSubtitleLang) == false) {
            initMedia.setMediaSubtitleLanguage(currentSubtitleLang);
            this.currentSubtitleLang = currentSubtitleLang;
        }

        CTOAnalytics.sharedAnalyticsManager().logCTO(initMedia);
    }

    /**
     * Logs a progress event. Playback passes the percentage watched; trackDownloadProgress passes
     * the download progress with zero time, bitrate and buffer.
     */
    public void trackPercentReachedForCoreId(String coreId, ModuleContentType moduleType, MediaPlayType type, Float percent, int playerTime, int bitrate, int currentBuffer) {
        if (_enableAnalytics == false) {
            return;
        }

        boolean bInitialized = false;

        String coreIdSessionKey = coreId + "@" + getStringFromMediaPlayType(type);
        // bInitialized is true only when this call created the session, which is what lets the
        // InitMedia event be logged below for new sessions only.
        if (CTOAnalytics.sharedAnalyticsManager().retrieveActionSessionWithKey(coreIdSessionKey) == null) {
            CTOAnalytics.sharedAnalyticsManager().startActionSessionWithKey(coreId, getStringFromMediaPlayType(type));
            bInitialized = true;
        }

        // Used only in the log line; the event itself receives the unrounded Float. Example: 37.9f
        // is logged as 37.
        int percentInt = (int) percent.floatValue();
        Log.d(TAG, "PercentReached: " + coreIdSessionKey + ", percent: " + percentInt);

        InitMediaBuilder initMedia = InitMediaBuilder.createInitMediaBuilderWithMediaId(
                coreId,
                "core",
                getMediaTypeForContentType(moduleType),
                getStringFromMediaPlayType(type),
                getPlayerTypeForContentType(moduleType),
                getPlayerTypeForContentType(moduleType),
                getPlayerVersion());

        if (initMedia == null) {
            Log.e(TAG, "PercentReached initMedia error:  " + coreIdSessionKey);
            return;
        }

        // When the session is new, the InitMedia event is logged before the progress event, so the
        // session begins with an init. An existing session gets no second init.
        if (bInitialized) {
            CTOAnalytics.sharedAnalyticsManager().logCTO(initMedia);
        }

        //send player time in seconds
        int playerTimeInSeconds = playerTime != 0 ? playerTime / 1000 : playerTime;
        // The seconds value comes from integer division. Example: 12500 ms becomes 12 and 999 ms
        // becomes 0; a zero input is passed through as 0.
        PercentReachedBuilder progress = PercentReachedBuilder.createMediaPercentReachedBuilder(initMedia, percent, playerTimeInSeconds, bitrate, currentBuffer);
        CTOAnalytics.sharedAnalyticsManager().logCTO(progress);
    }

    /**
     * Maps playback state changes to events. START and PLAY log a play, PAUSE logs a pause,
     * COMPLETE and MANUAL_STOP log a stop and end the session, and CLOSE logs a stop and a player
     * close, then ends the session. Other tracking types log nothing.
     */
    public void trackContentStateForCoreId(String coreId, ModuleContentType moduleType, MediaPlayType type, Float playerTime, TrackingType trackType) {
        if (_enableAnalytics == false) {
            return;
        }

        String coreIdSessionKey = coreId + "@" + getStringFromMediaPlayType(type);
        // COMPLETE and MANUAL_STOP never open a session, because they end one. Every other type
        // opens a session when the lookup finds none, including types that reach the default case
        // and log nothing.
        if ((!((trackType == TrackingType.COMPLETE) ||
                (trackType == TrackingType.MANUAL_STOP))) &&
                (CTOAnalytics.sharedAnalyticsManager().retrieveActionSessionWithKey(coreIdSessionKey) == null)
            ){
            CTOAnalytics.sharedAnalyticsManager().startActionSessionWithKey(coreId, getStringFromMediaPlayType(type));
        }

        //for debugging
        Log.d(TAG, "ContentState:  " + coreIdSessionKey);
        // Prints whatever the lookup returns after the optional start, which shows whether a
        // session exists for the key.
        Log.d(TAG, "SSID:  " + CTOAnalytics.sharedAnalyticsManager().retrieveActionSessionWithKey(coreIdSessionKey));

        InitMediaBuilder initMedia = InitMediaBuilder.createInitMediaBuilderWithMediaId(
                coreId,
                "core",
                getMediaTypeForContentType(moduleType),
                getStringFromMediaPlayType(type),
                getPlayerTypeForContentType(moduleType),
                getPlayerTypeForContentType(moduleType),
                getPlayerVersion());

        if (initMedia == null) {
            Log.e(TAG, "ContentState initMedia error:  " + coreIdSessionKey);
            return;
        }

        //send player time in seconds
        Float playerTimeInSeconds = playerTime != 0 ? playerTime / 1000 : playerTime;

        // playerTime is a Float unboxed in the comparison above, so a null value throws a
        // NullPointerException before this switch. Example: 12500f becomes 12.5 seconds.
        switch (trackType) {
            case START:
            case PLAY:
                MediaPlayBuilder play = MediaPlayBuilder.createMediaPlayBuilder(initMedia, playerTimeInSeconds);
                CTOAnalytics.sharedAnalyticsManager().logCTO(play);
                Log.d(TAG, "MediaPlayBuilder - PLAY");
                break;

            case PAUSE:
                MediaPauseBuilder pause = MediaPauseBuilder.createMediaPauseBuilder(initMedia, playerTimeInSeconds);
                CTOAnalytics.sharedAnalyticsManager().logCTO(pause);
                Log.d(TAG, "MediaPlayBuilder - PAUSE");
                break;

            // The stop event is logged before the session is stopped, so it is still sent within
            // that session. The stop uses the key reported by the init builder, not the locally
            // built key.
            case COMPLETE:
                MediaStopBuilder complete = MediaStopBuilder.createMediaStopBuilder(initMedia, playerTimeInSeconds);
                CTOAnalytics.sharedAnalyticsManager().logCTO(complete);
                CTOAnalytics.sharedAnalyticsManager().stopActionSessionWithKey(initMedia.actionSessionKey());
                Log.d(TAG, "stopActionSession - COMPLETE");
                break;

            case MANUAL_STOP:
                MediaStopBuilder manualStop = MediaStopBuilder.createMediaStopBuilder(initMedia, playerTimeInSeconds);
                CTOAnalytics.sharedAnalyticsManager().logCTO(manualStop);
                CTOAnalytics.sharedAnalyticsManager().stopActionSessionWithKey(initMedia.actionSessionKey());
                Log.d(TAG, "stopActionSession - MANUAL_STOP");
                break;

            // Order matters here: the stop event, then the player-close event, then ending the
            // session, so both events are logged before it ends.
            case CLOSE:
                MediaStopBuilder closeStop = MediaStopBuilder.createMediaStopBuilder(initMedia, playerTimeInSeconds);
                CTOAnalytics.sharedAnalyticsManager().logCTO(closeStop);
                PlayerCloseBuilder playerClose = PlayerCloseBuilder.createPlayerCloseBuilder(initMedia, playerTimeInSeconds);
                CTOAnalytics.sharedAnalyticsManager().logCTO(playerClose);
                CTOAnalytics.sharedAnalyticsManager().stopActionSessionWithKey(initMedia.actionSessionKey());
                Log.d(TAG, "stopActionSession - CLOSE");
                break;

            // FIRST_QUARTILE to THIRD_QUARTILE, ERROR, PLAYER_HEAD_POSITION, BITRATE_CHANGE and
            // the buffer types fall through here without logging.
            default:
                break;
        }
    }

    /**
     * Reports the playhead during playback; position is passed to the builder unchanged, while
     * playerTime is converted from milliseconds to seconds.
     */
    public void trackPlayheadPositionForCoreId(String coreId, ModuleContentType moduleType, MediaPlayType type, Float playerTime, int position) {
        if (_enableAnalytics == false) {
            return;
        }

        String coreIdSessionKey = coreId + "@" + getStringFromMediaPlayType(type);
        if (CTOAnalytics.sharedAnalyticsManager().retrieveActionSessionWithKey(coreIdSessionKey) == null) {
            CTOAnalytics.sharedAnalyticsManager().startActionSessionWithKey(coreId, getStringFromMediaPlayType(type));
        }

        Log.d(TAG, "PlayheadPosition: " + coreIdSessionKey);
        InitMediaBuilder initMedia = InitMediaBuilder.createInitMediaBuilderWithMediaId(
                coreId,
                "core",
                getMediaTypeForContentType(moduleType),
                getStringFromMediaPlayType(type),
                getPlayerTypeForContentType(moduleType),
                getPlayerTypeForContentType(moduleType),
                getPlayerVersion());

        if (initMedia == null) {
            Log.e(TAG, "PlayheadPosition initMedia error:  " + coreIdSessionKey);
            return;
        }

        //send player time in seconds
        Float playerTimeInSeconds = playerTime != 0 ? playerTime / 1000 : playerTime;

        // Example: playerTime 60000f becomes 60.0 seconds in the update event.
        UpdatePlayheadBuilder updatePlayhead = UpdatePlayheadBuilder.createUpdatePlayheadBuilder(initMedia, playerTimeInSeconds, position);
        CTOAnalytics.sharedAnalyticsManager().logCTO(updatePlayhead);
    }


    /**
     * Logs a bitrate change with the measured and the indicated bitrate. The final true argument
     * is fixed for every call made from here.
     */
    public void trackBitrateChangeForCoreId(String coreId, ModuleContentType moduleType, MediaPlayType type, Float playerTime, int bitrate, int indicatedBitrate) {
        if (_enableAnalytics == false) {
            return;
        }

        String coreIdSessionKey = coreId + "@" + getStringFromMediaPlayType(type);
        if (CTOAnalytics.sharedAnalyticsManager().retrieveActionSessionWithKey(coreIdSessionKey) == null) {
            CTOAnalytics.sharedAnalyticsManager().startActionSessionWithKey(coreId, getStringFromMediaPlayType(type));
        }

        InitMediaBuilder initMedia = InitMediaBuilder.createInitMediaBuilderWithMediaId(
                coreId,
                "core",
                getMediaTypeForContentType(moduleType),
                getStringFromMediaPlayType(type),
                getPlayerTypeForContentType(moduleType),
                getPlayerTypeForContentType(moduleType),
                getPlayerVersion());

        if (initMedia == null) {
            Log.e(TAG, "BitrateChange initMedia error:  " + coreIdSessionKey);
            return;
        }

        //send player time in seconds
        Float playerTimeInSeconds = playerTime != 0 ? playerTime / 1000 : playerTime;

        // playerTime must be non-null because it is unboxed in the zero comparison; 4500f is sent
        // as 4.5 seconds.
        BitrateChangeBuilder bitrateChange = BitrateChangeBuilder.createBitrateChangeBuilder(initMedia, playerTimeInSeconds, bitrate, indicatedBitrate, true);
        CTOAnalytics.sharedAnalyticsManager().logCTO(bitrateChange);
    }

    /**
     * Maps the five buffer tracking types to their builders for streamed content. playerTime is a
     * primitive float here, so unlike the Float-based methods it cannot be null.
     */
    public void trackBufferingForCoreId(String coreId, ModuleContentType moduleType, MediaPlayType type, float playerTime, int bufferSize, int targetBufferSize, TrackingType trackType) {
        if (_enableAnalytics == false) {
            return;
        }

        String coreIdSessionKey = coreId + "@" + getStringFromMediaPlayType(type);
        // The session is opened before the downloaded-content check below, so a DOWNLOADED call
        // still creates a session even though it logs no buffer event.
        if (CTOAnalytics.sharedAnalyticsManager().retrieveActionSessionWithKey(coreIdSessionKey) == null) {
            CTOAnalytics.sharedAnalyticsManager().startActionSessionWithKey(coreId, getStringFromMediaPlayType(type));
        }

        //dont do offline buffering
        if (type == MediaPlayType.DOWNLOADED) {
            return;
        }

        InitMediaBuilder initMedia = InitMediaBuilder.createInitMediaBuilderWithMediaId(
                coreId,
                "core",
                getMediaTypeForContentType(moduleType),
                getStringFromMediaPlayType(type),
                getPlayerTypeForContentType(moduleType),
                getPlayerTypeForContentType(moduleType),
                getPlayerVersion());

        if (initMedia == null) {
            Log.e(TAG, "Buffering initMedia error:  " + coreIdSessionKey);
            return;
        }

        //send player time in seconds
        Float playerTimeInSeconds = playerTime != 0 ? playerTime / 1000 : playerTime;

        // Only the buffer types are handled. Any other tracking type reaches the default case and
        // logs nothing after the init object has been built.
        switch (trackType) {

            case BUFFER_START:
                Log.d(TAG, "BUFFER_START: " + coreIdSessionKey);
                BufferStartBuilder bufferStart = BufferStartBuilder.createBufferStartBuilder(initMedia, playerTimeInSeconds, bufferSize, targetBufferSize);
                CTOAnalytics.sharedAnalyticsManager().logCTO(bufferStart);
                break;

            case BUFFER_END:
                Log.d(TAG, "BUFFER_END: " + coreIdSessionKey);
                BufferEndBuilder bufferEnd = BufferEndBuilder.createBufferEndBuilder(initMedia, playerTimeInSeconds, bufferSize, targetBufferSize);
                CTOAnalytics.sharedAnalyticsManager().logCTO(bufferEnd);
                break;

            case BUFFER_COMPLETE:
                Log.d(TAG, "BUFFER_COMPLETE: " + coreIdSessionKey);
                BufferCompleteBuilder bufferComplete = BufferCompleteBuilder.createBufferCompleteBuilder(initMedia, playerTimeInSeconds, bufferSize, targetBufferSize);
                CTOAnalytics.sharedAnalyticsManager().logCTO(bufferComplete);
                break;

            // The warning start and end events carry the same fields as the other buffer events
            // but write no debug log line.
            case BUFFER_WARNING_START:
                BufferWarningStartBuilder bufferWarningStart = BufferWarningStartBuilder.createBufferWarningStartBuilder(initMedia, playerTimeInSeconds, bufferSize, targetBufferSize);
                CTOAnalytics.sharedAnalyticsManager().logCTO(bufferWarningStart);
                break;

            case BUFFER_WARNING_END:
                BufferWarningEndBuilder bufferWarningEnd = BufferWarningEndBuilder.createBufferWarningEndBuilder(initMedia, playerTimeInSeconds, bufferSize, targetBufferSize);
                CTOAnalytics.sharedAnalyticsManager().logCTO(bufferWarningEnd);
                break;

            default:
                break;
        }
    }

    /**
     * Logs a media error. The int errorCode is concatenated with "" to get the string the builder
     * takes, so 4001 becomes "4001".
     */
    public void trackErrorForCoreId(String coreId, ModuleContentType moduleType, MediaPlayType type, Float playerTime, int errorCode, String errorMessage) {
        if (_enableAnalytics == false) {
            return;
        }

        String coreIdSessionKey = coreId + "@" + getStringFromMediaPlayType(type);
        if (CTOAnalytics.sharedAnalyticsManager().retrieveActionSessionWithKey(coreIdSessionKey) == null) {
            CTOAnalytics.sharedAnalyticsManager().startActionSessionWithKey(coreId, getStringFromMediaPlayType(type));
        }

        InitMediaBuilder initMedia = InitMediaBuilder.createInitMediaBuilderWithMediaId(
                coreId,
                "core",
                getMediaTypeForContentType(moduleType),
                getStringFromMediaPlayType(type),
                getPlayerTypeForContentType(moduleType),
                getPlayerTypeForContentType(moduleType),
                getPlayerVersion());

        if (initMedia == null) {
            Log.e(TAG, "Error initMedia error:  " + coreIdSessionKey);
            return;
        }

        //send player time in seconds
        Float playerTimeInSeconds = playerTime != 0 ? playerTime / 1000 : playerTime;

        MediaErrorBuilder error = MediaErrorBuilder.createMediaErrorBuilder(initMedia, playerTimeInSeconds, errorCode+"", errorMessage);
        CTOAnalytics.sharedAnalyticsManager().logCTO(error);
    }

    /**
     * Private; reached through trackPlayerLanguageChanged. Steps in order: ignore an empty code,
     * ignore a repeat of the current language, ensure a session, build the init object, log the
     * change with the previous language and update the stored language.
     */
    private void trackLanguageChangeForCoreId(String coreId, ModuleContentType moduleType, MediaPlayType type, Float playerTime, String languageCode, boolean isAudio) {
        if (_enableAnalytics == false) {
            return;
        }

        Log.d(TAG, "LanguageChange: " + languageCode + ", isAudio: " + isAudio);


        // Returning here leaves the stored language unchanged, so an empty selection is never
        // recorded as a change.
        if (StringUtils.isEmpty(languageCode)) {
            return;
        }

        // Audio repeats are detected with a plain null check, subtitles with isEmpty. Because
        // trackMediaInitForCoreId stores only non-empty values, both checks end up treating "no
        // language yet" the same way.
        if (isAudio) {
            if ((this.currentAudioLang != null) && (this.currentAudioLang.equals(languageCode))) {
                return;
            }
        }
        else {
            // Example: stored subtitle "en" and incoming "en" returns early; stored "en" and
            // incoming "fr" continues and logs a change from "en" to "fr".
            if  ((StringUtils.isEmpty(this.currentSubtitleLang) == false) && (this.currentSubtitleLang.equals(languageCode))) {
                return;
            }
        }

        String coreIdSessionKey = coreId + "@" + getStringFromMediaPlayType(type);
        if (CTOAnalytics.sharedAnalyticsManager().retrieveActionSessionWithKey(coreIdSessionKey) == null) {
            CTOAnalytics.sharedAnalyticsManager().startActionSessionWithKey(coreId, getStringFromMediaPlayType(type));
        }

        Log.d(TAG, "LanguageChange: " + coreIdSessionKey);

        InitMediaBuilder initMedia = InitMediaBuilder.createInitMediaBuilderWithMediaId(
                coreId,
                "core",
                getMediaTypeForContentType(moduleType),
                getStringFromMediaPlayType(type),
                getPlayerTypeForContentType(moduleType),
                getPlayerTypeForContentType(moduleType),
                getPlayerVersion());

        if (initMedia == null) {
            Log.e(TAG, "LanguageChange initMedia error:  " + coreIdSessionKey);
            return;
        }

        //send player time in seconds
        Float playerTimeInSeconds = playerTime != 0 ? playerTime / 1000 : playerTime;
        String none = "none";

        if(isAudio){

            // The previous language is read before the field is overwritten. Example: with no
            // stored audio language, switching to "es" logs new "es" and previous "none", then
            // stores "es".
            AudioLanguageChangeBuilder audioLanguageChangeBuilder = AudioLanguageChangeBuilder.createAudioLanguageChangeBuilder(initMedia, playerTimeInSeconds, languageCode, this.currentAudioLang != null ? this.currentAudioLang : none);
            this.currentAudioLang = languageCode;
            CTOAnalytics.sharedAnalyticsManager().logCTO(audioLanguageChangeBuilder);
        }
        else{
            String previousSubs = this.currentSubtitleLang != null ? this.currentSubtitleLang : none;
            // languageCode is known to be non-empty here, so the ternary always passes
            // languageCode itself. The "none" fallback only appears in the previous-language slot.
            SubtitleLanguageChangeBuilder subtitleLanguageChangeBuilder = SubtitleLanguageChangeBuilder.createSubtitleLanguageChangeBuilder(initMedia, playerTimeInSeconds, languageCode != null && languageCode.length() > 0 ? languageCode : none, previousSubs);
            this.currentSubtitleLang = languageCode;
            CTOAnalytics.sharedAnalyticsManager().logCTO(subtitleLanguageChangeBuilder);
        }
    }

    /**
     * Logs one side of a seek: isScrubFrom true records the position the user left, false the
     * position they moved to. A full seek therefore needs two calls.
     */
    public void trackPositionChangeForCoreId(String coreId, ModuleContentType moduleType, MediaPlayType type, Float playerTime, boolean isScrubFrom) {
        if (_enableAnalytics == false) {
            return;
        }

        String coreIdSessionKey = coreId + "@" + getStringFromMediaPlayType(type);
        if (CTOAnalytics.sharedAnalyticsManager().retrieveActionSessionWithKey(coreIdSessionKey) == null) {
            CTOAnalytics.sharedAnalyticsManager().startActionSessionWithKey(coreId, getStringFromMediaPlayType(type));
        }

        Log.d(TAG, "PositionChange: " + coreIdSessionKey);

        InitMediaBuilder initMedia = InitMediaBuilder.createInitMediaBuilderWithMediaId(
                coreId,
                "core",
                getMediaTypeForContentType(moduleType),
                getStringFromMediaPlayType(type),
                getPlayerTypeForContentType(moduleType),
                getPlayerTypeForContentType(moduleType),
                getPlayerVersion());

        if (initMedia == null) {
            Log.e(TAG, "PositionChange initMedia error:  " + coreIdSessionKey);
            return;
        }

        // Same milliseconds-to-seconds step as the other Float methods; 0 is passed through
        // unchanged and a null playerTime throws on unboxing.
        Float playerTimeInSeconds = playerTime != 0 ? playerTime / 1000 : playerTime;


        if (isScrubFrom){
            ScrubFromBuilder scrubFrom = ScrubFromBuilder.createScrubFromBuilder(initMedia, playerTimeInSeconds);
            CTOAnalytics.sharedAnalyticsManager().logCTO(scrubFrom);
        }
        else {
            ScrubToBuilder scrubTo = ScrubToBuilder.createScrubToBuilder(initMedia, playerTimeInSeconds);
            CTOAnalytics.sharedAnalyticsManager().logCTO(scrubTo);
        }
    }

    /**
     * Logs a pause without the state switch in trackContentStateForCoreId. It always opens a
     * session if none exists, which the PAUSE path there also does.
     */
    public void trackPauseForCoreId(String coreId, ModuleContentType moduleType, MediaPlayType type, Float playerTime) {
        if (_enableAnalytics == false) {
            return;
        }

        String coreIdSessionKey = coreId + "@" + getStringFromMediaPlayType(type);
        if (CTOAnalytics.sharedAnalyticsManager().retrieveActionSessionWithKey(coreIdSessionKey) == null) {
            CTOAnalytics.sharedAnalyticsManager().startActionSessionWithKey(coreId, getStringFromMediaPlayType(type));
        }

        InitMediaBuilder initMedia = InitMediaBuilder.createInitMediaBuilderWithMediaId(
                coreId,
                "core",
                getMediaTypeForContentType(moduleType),
                getStringFromMediaPlayType(type),
                getPlayerTypeForContentType(moduleType),
                getPlayerTypeForContentType(moduleType),
                getPlayerVersion());

        if (initMedia == null) {
            Log.e(TAG, "Pause initMedia error:  " + coreIdSessionKey);
            return;
        }

        Float playerTimeInSeconds = playerTime != 0 ? playerTime / 1000 : playerTime;

        MediaPauseBuilder pause = MediaPauseBuilder.createMediaPauseBuilder(initMedia, playerTimeInSeconds);
        CTOAnalytics.sharedAnalyticsManager().logCTO(pause);
    }

    /**
     * Sends the device token and the given app version as the first two free-form fields of a
     * global data event. No session is involved.
     */
    public void trackDeviceToken(String deviceToken, String ddbAppVersion) {
        if (_enableAnalytics == false) {
            return;
        }

        GlobalFlexDataBuilder data = GlobalFlexDataBuilder.createGlobalFlexDataBuilder();
        data.setField1(deviceToken);
        data.setField2(ddbAppVersion);
        CTOAnalytics.sharedAnalyticsManager().logCTO(data);
    }

    /**
     * Logs a custom action whose tiers are taken from the given values in order (up to six).
     * @param actionValues values to track
     */
    private void trackCustomActionEvents(String... actionValues) {
        // Both guards return silently, so callers get no signal that nothing was logged.
        if (_enableAnalytics == false) {
            return;
        }

        if ((actionValues == null) || (actionValues.length == 0)) {
            return;
        }

        // The values fill the action tiers by position. Example: three values set tiers 1 to 3,
        // and a seventh or later value is ignored because only indexes 0 to 5 are read.
        List<String> actionValueList = Arrays.asList(actionValues);

        try {
            // The first value becomes the action itself and must be present, which the empty-array
            // guard above ensures. Null elements are passed to the builder as they are.
            CustomActionBuilder customAction = CustomActionBuilder.createCustomActionBuilder(actionValueList.get(0));

            if (actionValueList.size() > 1) {
                customAction.setActionTier2(actionValueList.get(1));
            }

            if (actionValueList.size() > 2) {
                customAction.setActionTier3(actionValueList.get(2));
            }

            if (actionValueList.size() > 3) {
                customAction.setActionTier4(actionValueList.get(3));
            }

            if (actionValueList.size() > 4) {
                customAction.setActionTier5(actionValueList.get(4));
            }

            if (actionValueList.size() > 5) {
                customAction.setActionTier6(actionValueList.get(5));
            }

            Log.d(TAG, "CustomActionEvents: " + actionValueList);
            CTOAnalytics.sharedAnalyticsManager().logCTO(customAction);
        } catch (Exception ex) {
            Log.e(TAG, "trackCustomActionEvents error:", ex);
        }
    }

    /**
     * Shared by the search helpers. searchType names the search step, resultCount is passed
     * through, and returnsEntitled is attached only when non-empty.
     */
    private void trackSearchEvent(String query, String searchType, int resultCount, String returnsEntitled) {
        if (_enableAnalytics == false) {
            return;
        }

        try {
            // An empty or null query is sent as "." instead; the opened-search helper relies on
            // this by passing "".
            if (StringUtils.isEmpty(query)) {
                query = ".";
            }
            // The last page name from trackPageNav goes in as the search location, so a search
            // before any page view sends null there.
            SearchActionBuilder searchBuilder = SearchActionBuilder.createSearchActionBuilder(CTOActions.SearchId.getValue(), CTOActions.SearchType.getValue(), query, ".", searchType, _prevLocation, resultCount);

            if (StringUtils.isEmpty(returnsEntitled) == false) {
                searchBuilder.setSearchActionDetail(returnsEntitled);
            }

            CTOAnalytics.sharedAnalyticsManager().logCTO(searchBuilder);
        } catch (Exception ex) {
            Log.e(TAG, "trackSearchEvent error", ex);
        }
    }

    /**
     * Logs a login guest-info event keyed by the profile id; the account id is added as the user
     * sub-id only when non-empty.
     */
    void trackLoginForAccountSwid(String accountSwid, String profileSwid) {
        if (_enableAnalytics == false) {
            return;
        }

        Log.d(TAG, "LoginForAccountSwid accountSwid: " + accountSwid + ", profileSwid:" + profileSwid);
        try {
            GuestInfoBuilder guestInfo = GuestInfoBuilder.createGuestInfoBuilder(profileSwid, "di", "login");

            if (StringUtils.isEmpty(accountSwid) == false) {
                guestInfo.setUserSubId(accountSwid);
            }
            CTOAnalytics.sharedAnalyticsManager().logCTO(guestInfo);
        } catch (Exception ex) {
            Log.e(TAG, "trackLoginForAccountSwid error", ex);
        }
    }

    /**
     * Logs the matching logoff event for the profile id, with no account id.
     */
    public void trackSignOut(String profileSwid) {
        if (_enableAnalytics == false) {
            return;
        }

        try {
            GuestInfoBuilder guestInfo = GuestInfoBuilder.createGuestInfoBuilder(profileSwid, "di", "logoff");
            CTOAnalytics.sharedAnalyticsManager().logCTO(guestInfo);
        } catch (Exception ex) {
            Log.e(TAG, "trackSignOut error:", ex);
        }
    }

    /**
     * Returns a two-letter media code per content type; Movie and Video share one code, as do Show
     * and Episode, and Song and Album. Types not listed fall back to "MV". A null contentType
     * throws, since Java switches on enums cannot take null.
     */
    public String getMediaTypeForContentType(ModuleContentType contentType) {
        switch (contentType) {
            case DisneyXD:
                return "XD";

            case DisneyChannel:
                return "DC";

            case DisneyJunior:
                return "DJ";

            case Movie:
            case Video:
                return "MV";

            case Show:
            case Episode:
                return "SH";

            case Song:
            case Album:
                return "MU";

            case Book:
                return "BA";

            default:
                return "MV";
        }
    }

    /**
     * Book content gets "Reader" and every other type "Android"; the result fills both player-type
     * arguments of InitMediaBuilder.
     */
    private String getPlayerTypeForContentType(ModuleContentType contentType) {
        switch (contentType) {
            case Book:
                return "Reader";

            default:
                return "Android";
        }
    }

    /**
     * Example: DOWNLOADING gives "di" and LIVESTREAM gives "ls". Null also falls through to the
     * final "st", the same code as STREAM.
     */
    private String getStringFromMediaPlayType(MediaPlayType type) {
        return type == MediaPlayType.STREAM ? "st" :
                type == MediaPlayType.DOWNLOADED ? "dd" :
                        type == MediaPlayType.DOWNLOADING ? "di" :
                                type == MediaPlayType.LIVESTREAM ? "ls" : "st";
    }

    /**
     * Maps an end card recommendation type to its analytics source type,
     * falling back to defaultValue for unknown types.
     */
    public String getSourceTypeFromRecommendationType(String defaultValue, String endCardType) {
        // Matching ignores case through toLowerCase, so "Popular" gives "pop". Any unmatched value
        // returns defaultValue, and a null endCardType throws.
        String recommendationType = endCardType.toLowerCase();
        return
                recommendationType.equals("recommend") ? "recs" :
                        recommendationType.equals("popular") ? "pop" :
                                recommendationType.equals("similar") ? "sims" : defaultValue;
    }


    /**
     * Delegates with the content type's name string; a null moduleContentType throws here, before
     * the enable check in the other overload.
     */
    public void trackPageNav(String pageName, CTOPageIdSource pageIdSource, String pageId, ModuleContentType moduleContentType) {
        trackPageNav(pageName, pageIdSource, pageId, moduleContentType.getName());
    }

    /**
     * Logs a page view that points back to the previous page, then records this page as the new
     * previous location for later navigation, search and custom events.
     */
    public void trackPageNav(String pageName, CTOPageIdSource pageIdSource, String pageId, String contentType) {
        if (_enableAnalytics == false) {
            return;
        }

        try {
            // The final argument 1 is passed to every page view built here.
            PageViewActionBuilder pageViewBuilder = PageViewActionBuilder.createPageViewActionBuilder(pageId, pageIdSource.getValue(), pageName, 1);

            // The previous location is left out on the first page view of the run, while
            // _prevLocation is still null or empty.
            if (StringUtils.isEmpty(_prevLocation) == false) {
                pageViewBuilder.setPageViewPreviousLocation(_prevLocation);
            }

            pageViewBuilder.setPageViewContentType(contentType);

            CTOAnalytics.sharedAnalyticsManager().logCTO(pageViewBuilder);
        } catch (Exception ex) {
            Log.e(TAG, "trackPageNav error:", ex);
        }

        // The update runs after the try block, so the stored location still moves to this page if
        // logging threw. It must stay after logging, or the event would name the current page as
        // its own previous page.
        _prevLocation = pageName;
        _prevPageIdSource = pageIdSource;
    }

    /**
     * Builds the navigation event name from the module and tile position. Example: position 0 with
     * source "x" and no module gives "module_x_1". With a module of type FEATURED, the name
     * becomes "module_featured_x_1" and module details are attached.
     */
    public void trackContentNavEvent(BaseItemModel clonedModel, int position, BaseModuleModel module) {
        if (_enableAnalytics == false) {
            return;
        }

        try {
            String action;
            // Without a module only the event name and item name are sent; with one, the module
            // name, module type and nav type "tile" are added.
            if (module == null) {
                action = "module_" + clonedModel.getSourceType() + "_";
                trackNavEvent(action + (position + 1), clonedModel.getName());
            } else {
                action = "module_" + module.getModuleType().toString().toLowerCase() + "_";
                action += clonedModel.getSourceType() + "_";
                trackNavEvent(action + (position + 1), clonedModel.getName(), module.getName(), module.getModuleTypeString(), "tile");
            }
        } catch (Exception ex) {
            Log.e(TAG, "trackContentNavEvent error", ex);
        }
    }

    public void trackNavEvent(String eventName, String description) {
        trackNavEvent(eventName, description, null, null, null);
    }

    /**
     * Sends a navigation event from the last tracked page and its page-id source. The module name,
     * module type and navigation type are each set only when non-empty, so the two-argument
     * overload sends none of them.
     */
    public void trackNavEvent(String eventName, String description, String moduleName, String moduleType, String navType) {
        if (_enableAnalytics == false) {
            return;
        }

        try {
            // Lower-casing makes descriptions match however callers capitalise them; a null
            // description throws here and is caught and logged below.
            description = description.toLowerCase();
            NavigationActionBuilder navigationBuilder = NavigationActionBuilder.createNavigationActionBuilder(
                    eventName,
                    _prevLocation,
                    _prevPageIdSource.getValue(),
                    description);

            if (StringUtils.isEmpty(moduleName) == false) {
                navigationBuilder.setNavigationModule(moduleName);
            }

            if (StringUtils.isEmpty(moduleType) == false) {
                navigationBuilder.setNavigationModuleType(moduleType);
            }

            if (StringUtils.isEmpty(navType) == false) {
                navigationBuilder.setNavigationType(navType);
            }

            CTOAnalytics.sharedAnalyticsManager().logCTO(navigationBuilder);
        } catch (Exception ex) {
            Log.e(TAG, "trackNavEvent error:", ex);
        }
    }

    /**
     * Turns a download status broadcast into a percent-reached event under the DOWNLOADING play
     * type. Broadcasts for which DownloadManager finds no downloaded info are ignored.
     */
    public void trackDownloadProgress(DownloadStatusBroadcastMessage downloadStatus) {
        if (_enableAnalytics == false) {
            return;
        }

        try {
            DownloadedInfo mDownloadedInfo = DownloadManager.getInstance().getDownloadedInfo(downloadStatus);
            if (mDownloadedInfo == null) {
                return;
            }

            // The progress value is multiplied by 100 and narrowed to float before it is sent as
            // the percentage.
            double progressPercent = DownloadUtils.getProgressPercent(downloadStatus);
            // Calls the singleton, which is this same instance, and turns the external product id
            // into a string with "" concatenation. The zero player time is passed through as 0
            // seconds.
            CTOManager.getInstance().trackPercentReachedForCoreId("" + mDownloadedInfo.ProductExternalId,
                    ModuleContentType.fromInteger(mDownloadedInfo.ContentType),
                    CTOManager.MediaPlayType.DOWNLOADING,
                    (float) (progressPercent * 100),
                    0,
                    0,
                    0
            );
        } catch (Exception ex) {
            Log.e(TAG, "trackDownloadProgress error", ex);
        }
    }

    /**
     * Reports a paused download through trackContentStateForCoreId with PAUSE; the scaled progress
     * value is passed in the player-time position.
     */
    public void trackDownloadPause(DownloadStatusBroadcastMessage downloadStatus) {
        if (_enableAnalytics == false) {
            return;
        }

        try {
            DownloadedInfo mDownloadedInfo = DownloadManager.getInstance().getDownloadedInfo(downloadStatus);
            if (mDownloadedInfo == null) {
                return;
            }

            double progressPercent = DownloadUtils.getProgressPercent(downloadStatus);
            CTOManager.getInstance().trackContentStateForCoreId("" + mDownloadedInfo.ProductExternalId,
                    ModuleContentType.fromInteger(mDownloadedInfo.ContentType),
                    CTOManager.MediaPlayType.DOWNLOADING,
                    (float) (progressPercent * 100),
                    CTOManager.TrackingType.PAUSE);
        } catch (Exception ex) {
            Log.e(TAG, "trackDownloadPause error", ex);
        }
    }

    /**
     * Reports a finished download with COMPLETE, which logs a stop and ends the DOWNLOADING
     * session without opening one first.
     */
    public void trackDownloadComplete(DownloadStatusBroadcastMessage downloadStatus) {
        if (_enableAnalytics == false) {
            return;
        }

        try {
            DownloadedInfo mDownloadedInfo = DownloadManager.getInstance().getDownloadedInfo(downloadStatus);
            if (mDownloadedInfo == null) {
                return;
            }

            double progressPercent = DownloadUtils.getProgressPercent(downloadStatus);
            CTOManager.getInstance().trackContentStateForCoreId("" + mDownloadedInfo.ProductExternalId,
                    ModuleContentType.fromInteger(mDownloadedInfo.ContentType),
                    CTOManager.MediaPlayType.DOWNLOADING,
                    (float) (progressPercent * 100),
                    CTOManager.TrackingType.COMPLETE);
        } catch (Exception ex) {
            Log.e(TAG, "trackDownloadComplete error", ex);
        }
    }

    public void trackDownloadError(DownloadStatusBroadcastMessage downloadStatus) {
        if (_enableAnalytics == false) {
            return;
        }

        try {
            DownloadedInfo mDownloadedInfo = DownloadManager.getInstance().getDownloadedInfo(downloadStatus);
            if (mDownloadedInfo == null) {
                return;
            }

            double progressPercent = DownloadUtils.getProgressPercent(downloadStatus);
            // MANUAL_STOP logs a stop and ends the download session before the error is logged.
            CTOManager.getInstance().trackContentStateForCoreId("" + mDownloadedInfo.ProductExternalId,
                    ModuleContentType.fromInteger(mDownloadedInfo.ContentType),
                    CTOManager.MediaPlayType.DOWNLOADING,
                    (float) (progressPercent * 100),
                    CTOManager.TrackingType.MANUAL_STOP);

            // The error call looks the session up again and starts one if the lookup finds none,
            // then logs error code 4001 with "download failed" and zero player time.
            CTOManager.getInstance().trackErrorForCoreId("" + mDownloadedInfo.ProductExternalId,
                    ModuleContentType.fromInteger(mDownloadedInfo.ContentType),
                    CTOManager.MediaPlayType.DOWNLOADING,
                    0f,
                    4001,
                    "download failed");
        } catch (Exception ex) {
            Log.e(TAG, "trackDownloadError error", ex);
        }
    }

    /**
     * The menu action value is both the event name and the prefix of the description. Example:
     * choosing "home" gives the description "<menu value>_home", which trackNavEvent then
     * lower-cases.
     */
    void trackMenuNav(String menuSelected) {
        trackNavEvent(CTOActions.Menu.getValue(), CTOActions.Menu.getValue() + "_" + menuSelected);
    }

    /**
     * Sends three tiers: the deeplink action, the slug action and the slug passed in.
     */
    void trackDeeplinkNav(String deeplinkSlug) {
        trackCustomActionEvents(CTOActions.Deeplink.getValue(), CTOActions.Slug.getValue(), deeplinkSlug);
    }

    /**
     * Uses String.format instead of concatenation but builds the same "<prefix>_<channel>" shape
     * as trackMenuNav.
     */
    void trackLiveTvChannelNav(String channel) {
        trackNavEvent(CTOActions.Menu.getValue(), String.format("%s_%s", CTOActions.LiveTvChannels.getValue(), channel));
    }

    void trackSearchNav() {
        trackNavEvent(CTOActions.Menu.getValue(), CTOActions.NavSearch.getValue());
    }

    /**
     * The empty query becomes "." in trackSearchEvent, with zero results and no entitlement
     * detail.
     */
    void trackSearchOpened() {
        trackSearchEvent("", CTOActions.Search.getValue(), 0, "");
    }

    void trackSearchCleared(String query) {
        trackSearchEvent(query, CTOActions.Clear.getValue(), 0, "");
    }

    /**
     * Passes the result-list size as the result count, and returnsEntitled becomes the search
     * action detail when it is non-empty.
     */
    void trackSearchResultsClick(String query, int resultsListSize, String returnsEntitled) {
        trackSearchEvent(query, CTOActions.ResultsClick.getValue(), resultsListSize, returnsEntitled);
    }

    /**
     * Tiers are downloads, start, last page, product id, content type name and product name.
     * ContentType is converted with fromInteger, and a null downloaded info throws while the
     * arguments are built.
     */
    void trackDownloadStart(DownloadedInfo mDownloadedInfo) {
        trackCustomActionEvents(CTOActions.Downloads.getValue(),
                CTOActions.Start.getValue(),
                getInstance().getLastLocation(),
                mDownloadedInfo.ProductExternalId,
                ModuleContentType.fromInteger(mDownloadedInfo.ContentType).getName(),
                mDownloadedInfo.ProductName);
    }

    void trackDownloadDeleted(BaseItemModel item) {
        trackCustomActionEvents(CTOActions.Downloads.getValue(),
                CTOActions.Delete.getValue(),
                getLastLocation(),
                item.getId(),
                item.getModuleContentType().getName(),
                item.getName());
    }

    /**
     * Unlike the other download helpers, this overload returns early on a null downloadedInfo. It
     * passes 100f in the player-time position, which the callee converts to 0.1 seconds.
     */
    void trackDownloadComplete(DownloadedInfo downloadedInfo) {
        if (_enableAnalytics == false || downloadedInfo == null) {
            return;
        }

        try {
            trackContentStateForCoreId(downloadedInfo.ProductExternalId,
                    ModuleContentType.fromInteger(downloadedInfo.ContentType),
                    CTOManager.MediaPlayType.DOWNLOADING,
                    100f,
                    CTOManager.TrackingType.COMPLETE);
        } catch (Exception ex) {
            Log.e(TAG, "trackDownloadComplete error", ex);
        }
    }

    /**
     * Same six-tier layout as trackDownloadDeleted, with the click action in the second tier.
     */
    void trackDownloadPlayAction(BaseItemModel item) {
        trackCustomActionEvents(CTOActions.Downloads.getValue(),
                CTOActions.Click.getValue(),
                getLastLocation(),
                item.getId(),
                item.getModuleContentType().getName(),
                item.getName());
    }

    void trackDownloadTabSelect(String tabName) {
        trackCustomActionEvents(CTOActions.Downloads.getValue(), CTOActions.Facet.getValue(), getLastLocation(), tabName);
    }

    /**
     * Adding uses the Add action and removing uses Delete here, while the player variant below
     * uses Remove; the remaining tiers follow the usual location, id, type and name order.
     */
    void trackFavouriteToggled(BaseItemModel item, boolean added) {
        CTOActions action = (added) ? CTOActions.Add : CTOActions.Delete;
        trackCustomActionEvents(CTOActions.Favourites.getValue(),
                action.getValue(),
                getInstance().getLastLocation(),
                item.getId(),
                item.getModuleContentType().getName(),
                item.getName());
    }

    /**
     * The tier order differs from the list variant: player, favourites, item name, item id and
     * then the add or remove action. No page location is included.
     */
    void trackFavouriteToggledFromPlayer(BaseItemModel item, boolean added) {
        CTOActions actionValue = (added) ? CTOActions.Add : CTOActions.Remove;
        trackCustomActionEvents(CTOActions.Player.getValue(),
                CTOActions.Favourites.getValue(),
                item.getName(),
                item.getId(),
                actionValue.getValue()
        );
    }

    void trackFavouriteTabSelect(String tabName) {
        trackCustomActionEvents(CTOActions.Favourites.getValue(), CTOActions.Facet.getValue(), getLastLocation(), tabName);
    }

    void trackSliderItemAction(BaseItemModel item, int position, BaseModuleModel module) {
        trackContentNavEvent(item, position, module);
    }

    void trackMessageOpen(InboxMessageModel message) {
        trackCustomActionEvents(CTOActions.Inbox.getValue(),
                CTOActions.Open.getValue(),
                getInstance().getLastLocation(),
                message.getId(),
                message.getName());
    }

    void trackMessageCallToAction(InboxMessageModel message, String actionValue) {
        trackCustomActionEvents(CTOActions.Inbox.getValue(),
                CTOActions.CallToAction.getValue(),
                getLastLocation(),
                message.getId(),
                message.getName(),
                actionValue);
    }

    void trackMessageDelete(InboxMessageModel message) {
        trackCustomActionEvents(CTOActions.Inbox.getValue(),
                CTOActions.Delete.getValue(),
                getLastLocation(),
                message.getId(),
                message.getName());
    }

    /**
     * The call-to-action value appears in both the second and the fourth tier, with the message
     * name in the third tier in place of a page location.
     */
    void trackMessageStoreDiscount(InboxMessageModel message, String movieId, String movieName) {
        trackCustomActionEvents(CTOActions.Inbox.getValue(),
                CTOActions.CallToAction.getValue(),
                message.getName(), CTOActions.CallToAction.getValue(),
                movieId,
                movieName);
    }

    /**
     * Character items use the Character action and all other items use Detail; the last tier is
     * Expand when opened and Close otherwise.
     */
    void trackMoreInfoCard(BaseItemModel item, boolean isOpen) {

        ModuleContentType moduleContentType = item.getModuleContentType();
        CTOActions moduleContentTypeAction = (moduleContentType == ModuleContentType.Character) ? CTOActions.Character : CTOActions.Detail;
        CTOActions isOpenValue = (isOpen) ? CTOActions.Expand : CTOActions.Close;

        trackCustomActionEvents(
                moduleContentTypeAction.getValue(),
                CTOActions.Metadata.getValue(),
                getLastLocation(),
                item.getId(),
                isOpenValue.getValue()
        );
    }

    /**
     * These three settings helpers send a fixed action with a page-name constant as the
     * description, which trackNavEvent lower-cases.
     */
    public void trackAccountLogout() {
        trackNavEvent(CTOActions.SettingsSignout.getValue(), CTOPageNames.HOMEPAGE_LOGGEDOUT);
    }

    public void trackDeviceSettingsNav() {
        trackNavEvent(CTOActions.SettingsDeviceSettings.getValue(), CTOPageNames.DEVICE_SETTINGS);
    }

    public void trackDeviceManagementNav() {
        trackNavEvent(CTOActions.SettingsRegisteredDevices.getValue(), CTOPageNames.REGISTERED_DEVICES);
    }

    void trackDeviceSettingsRemoveAll() {
        trackCustomActionEvents(CTOActions.Settings.getValue(), CTOActions.Devices.getValue(), getLastLocation(), CTOActions.Delete.getValue());
    }

    /**
     * Booleans become "Y" or "N". Example: Wi-Fi only on and cellular off sends "Y" then "N" after
     * the fixed "N" and "0" tiers.
     */
    void trackDeviceSettingsUpdated(boolean wifiOnly, boolean cellularDownload) {
        String wifiValue = wifiOnly ? "Y" : "N";
        String simpleDownloadsValue = cellularDownload ? "Y" : "N";
        trackCustomActionEvents(CTOActions.Settings.getValue(), CTOActions.Downloads.getValue(), "N", "0", wifiValue, simpleDownloadsValue);
    }

    /**
     * Reads the first time range for "mon" and "sat" and sends its two values as strings. A
     * profile without those keys, or without a first row of two values, throws while the arguments
     * are built, before any analytics code runs.
     */
    void trackParentalControlsSaved(Profile currentProfile) {
        trackCustomActionEvents(CTOActions.ParentalControls.getValue() + "_" + currentProfile.getSwid(),
                Integer.toString(currentProfile.getRatingLevel()),
                Float.toString(currentProfile.getAllowedTimes().get("mon")[0][0]),
                Float.toString(currentProfile.getAllowedTimes().get("mon")[0][1]),
                Float.toString(currentProfile.getAllowedTimes().get("sat")[0][0]),
                Float.toString(currentProfile.getAllowedTimes().get("sat")[0][1])
        );
    }

    /**
     * An empty application id is replaced by "none" so the second tier is never empty. The
     * disconnect helper below does the same.
     */
    void trackChromecastConnect(String checkedItemApplicationId) {
        if (StringUtils.isEmpty(checkedItemApplicationId)) {
            checkedItemApplicationId = "none";
        }
        trackCustomActionEvents(CTOActions.Remote.getValue(), checkedItemApplicationId, getLastLocation(), CTOActions.Chromecast.getValue(), CTOActions.Connect.getValue());
    }

    void trackChromecastDisconnect(String checkedItemApplicationId) {
        if (StringUtils.isEmpty(checkedItemApplicationId)) {
            checkedItemApplicationId = "none";
        }
        trackCustomActionEvents(CTOActions.Remote.getValue(), checkedItemApplicationId, getLastLocation(), CTOActions.Chromecast.getValue(), CTOActions.Disconnect.getValue());
    }

    void trackSearchResponse(String query, int resultCount) {
        trackSearchEvent(query, CTOActions.Search.getValue(), resultCount, "");
    }

    void trackSearchAbandon(String query, int resultCount) {
        trackSearchEvent(query, CTOActions.Abandon.getValue(), resultCount, "");
    }

    void trackSignUpStart(String loginType) {
        // Compares the login type against the social enum names: Facebook and Google get their own
        // sign-up actions, and any other value falls back to the OneId action. A null loginType
        // throws.
        String signupType = loginType.equals(SocialManager.SocialType.Facebook.name()) ? CTOActions.SignupFacebook.getValue() : loginType.equals(SocialManager.SocialType.Google.name()) ? CTOActions.SignupGoogle.getValue() : CTOActions.SignupOneId.getValue();
        trackCustomActionEvents(CTOActions.IAP.getValue(), signupType, "3", CTOActions.CreateAccountDetails.getValue());
    }

    /**
     * The plan confirmation and the coupon confirmation share the first four tiers. The coupon
     * variant repeats the coupon in both of the last two tiers, where this one sends the plan id
     * and plan name.
     */
    void trackSignUpPlanConfirmation(String planId, String planName) {
        CTOActions confirmationAction = CTOActions.Confirmation;
        trackCustomActionEvents(CTOActions.IAP.getValue(), CTOActions.Signup.getValue(), "5", confirmationAction.getValue(), planId, planName);
    }

    void trackSignUpConfirmation(String coupon) {
        CTOActions confirmationAction = CTOActions.Confirmation;
        trackCustomActionEvents(CTOActions.IAP.getValue(), CTOActions.Signup.getValue(), "5", confirmationAction.getValue(), coupon, coupon);
    }

    void trackSignUpWelcome() {
        trackCustomActionEvents(CTOActions.IAP.getValue(), CTOActions.Welcome.getValue(), "0", CTOActions.Welcome.getValue());
    }

    void trackFacebookLogin() {
        trackCustomActionEvents(CTOActions.FacebookLogin.getValue(), CTOActions.Signup.getValue(), "5", CTOActions.Confirmation.getValue());
    }

    void trackGoogleLogin() {
        trackCustomActionEvents(CTOActions.GoogleLogin.getValue(), CTOActions.Signup.getValue(), "5", CTOActions.Confirmation.getValue());
    }

    void trackOneIdLogin() {
        trackCustomActionEvents(CTOActions.OneIdLogin.getValue(), CTOActions.Signup.getValue(), "5", CTOActions.Confirmation.getValue());
    }

    /**
     * An empty string is sent in the fifth tier between the profile id and the avatar id.
     */
    void trackProfileAvatarChange(String toProfileId, String toAvatarId) {
        trackCustomActionEvents(CTOActions.Profile.getValue(), CTOActions.Avatar.getValue(), getLastLocation(), toProfileId, "", toAvatarId);
    }

    void trackProfileAvatarSelect() {
        trackCustomActionEvents(CTOActions.Profile.getValue(), CTOActions.Avatar.getValue(), getLastLocation());
    }

    void trackProfileEditPasscode(boolean isReset) {
        trackCustomActionEvents(CTOActions.Profile.getValue(), CTOActions.Passcode.getValue(), getLastLocation(), isReset ? CTOActions.Reset.getValue() : CTOActions.Add.getValue());
    }

    void trackProfileCreatePage() {
        trackCustomActionEvents(CTOActions.Profile.getValue(), CTOActions.New.getValue(), CTOActions.Add.getValue());
    }

    void trackProfileAddAction() {
        // The first tier carries the profile-new-add action, followed by the current location and
        // the create-profile page name, without a separate sub-action tier.
        trackCustomActionEvents(CTOActions.ProfileNewAdd.getValue(), getLastLocation(), CTOPageNames.CREATE_PROFILE);
    }

    void trackProfileCreateConfirmAction(boolean createAndManage) {
        trackCustomActionEvents(CTOActions.Profile.getValue(), CTOActions.New.getValue(), createAndManage ? CTOActions.SaveAndClose.getValue() : CTOActions.SaveAndAdd.getValue());
    }

    void trackProfileEditPage() {
        trackCustomActionEvents(CTOActions.Profile.getValue(), CTOActions.Home.getValue(), CTOActions.Edit.getValue());
    }

    void trackProfilePasscodeEntered() {
        trackCustomActionEvents(CTOActions.Profile.getValue(), CTOActions.Passcode.getValue(), getLastLocation(), CTOActions.Confirmed.getValue());
    }

    void trackProfileDelete(String profileSwid) {
        trackCustomActionEvents(CTOActions.Profile.getValue(), CTOActions.Delete.getValue(), profileSwid);
    }

    void trackMembershipCard(String value) {
        trackCustomActionEvents(CTOActions.MembershipCard.getValue(), value, getLastLocation());
    }

    /**
     * Same tier layout as trackReadStart and trackDownloadStart: action, start, last page, id,
     * content type name and name.
     */
    void trackPlayStart(BaseItemModel item) {
        trackCustomActionEvents(CTOActions.Playback.getValue(),
                CTOActions.Start.getValue(),
                getInstance().getLastLocation(),
                item.getId(),
                item.getModuleContentType().getName(),
                item.getName());
    }

    /**
     * Sends the item name and id twice: name and id in tiers 3 and 4, then id and name again in
     * tiers 5 and 6.
     */
    void trackPlaybackStarted(BaseItemModel item) {
        trackCustomActionEvents(CTOActions.Playback.getValue(),
                CTOActions.Playback.getValue(),
                item.getName(),
                item.getId(),
                item.getId(),
                item.getName()
        );
    }

    void trackPlayError(String errorTitle) {
        trackCustomActionEvents(CTOActions.Error.getValue(), CTOActions.Playback.getValue(), errorTitle, getLastLocation());
    }

    /**
     * A live stream is reported with the STREAM play type and anything else with DOWNLOADED. The
     * playhead position goes in as the player time, which the callee divides by 1000.
     */
    void trackPlayerLanguageChanged(BaseItemModel item, boolean isLiveStream, float playheadPosition, String text, boolean isAudioTrack) {
        trackLanguageChangeForCoreId(item.getId(),
                item.getModuleContentType(),
                isLiveStream ? CTOManager.MediaPlayType.STREAM : CTOManager.MediaPlayType.DOWNLOADED,
                playheadPosition,
                text,
                isAudioTrack);
    }

    /**
     * Books are reported with the Read action and other items with Playback, and the type tier
     * tells the up-next card from the recommendations card. The name tier has " tapped on"
     * appended.
     */
    void trackEndCardPlayAction(BaseItemModel item, boolean isUpNext) {
        CTOActions action = (item.getModuleContentType() == ModuleContentType.Book) ? CTOActions.Read : CTOActions.Playback;
        CTOActions actionType = (isUpNext) ? CTOActions.EndstatusUpnext : CTOActions.EndstatusRecs;
        trackCustomActionEvents(action.getValue(),
                actionType.getValue(),
                getLastLocation(),
                item.getId(),
                item.getModuleContentType().getName(),
                item.getName() + " tapped on");
    }

    void trackReadStart(BaseItemModel item) {
        trackCustomActionEvents(CTOActions.Read.getValue(),
                CTOActions.Start.getValue(),
                getInstance().getLastLocation(),
                item.getId(),
                item.getModuleContentType().getName(),
                item.getName());

    }

    void trackGamesGetConfirm(BaseItemModel item) {
        trackCustomActionEvents(CTOActions.Games.getValue(),
                CTOActions.GetConfirm.getValue(),
                getLastLocation(),
                item.getId(),
                item.getName()
        );

    }

    void trackGamesGetRequest(BaseItemModel item) {
        trackCustomActionEvents(CTOActions.Games.getValue(),
                CTOActions.GetRequest.getValue(),
                getLastLocation(),
                item.getId(),
                item.getName()
        );

    }

    void trackGamesCancelRequest(BaseItemModel item) {
        trackCustomActionEvents(CTOActions.Games.getValue(),
                CTOActions.GetCancel.getValue(),
                getLastLocation(),
                item.getId(),
                item.getName()
        );
    }

    /**
     * The caller's page id goes in the third tier and the last tracked page in the fourth.
     */
    void trackError(String errorDescription, String pageId) {
        trackCustomActionEvents(CTOActions.Error.getValue(), errorDescription, pageId, getLastLocation());
    }


    /**
     * Each constant maps to a short code in getStringFromMediaPlayType, and that code is part of
     * every media session key. The same item streamed and downloaded therefore gets two separate
     * sessions.
     */
    public static enum MediaPlayType {
        STREAM,
        DOWNLOADED,
        DOWNLOADING,
        LIVESTREAM,
    }

    /**
     * One progress threshold. reached starts false; the code here never sets it, so the caller
     * holding the array from getPercentReached marks thresholds it has already reported.
     */
    public static class PercentReached {
        public int percent;
        public boolean reached = false;

        public PercentReached(int percent) {
            this.percent = percent;
            this.reached = false;
        }

    }

    /**
     * Shared by trackContentStateForCoreId and trackBufferingForCoreId. Each switch handles only
     * its own subset and ignores the other values, and several constants are handled by neither
     * switch.
     */
    public static enum TrackingType {
        START,
        FIRST_QUARTILE,
        SECOND_QUARTILE,
        THIRD_QUARTILE,
        COMPLETE,
        MANUAL_STOP,
        PLAY,
        PAUSE,
        ERROR,
        PLAYER_HEAD_POSITION,
        BITRATE_CHANGE,
        BUFFER_START,
        BUFFER_END,
        BUFFER_WARNING_START,
        BUFFER_WARNING_END,
        BUFFER_COMPLETE,
        CLOSE,
    }
}
