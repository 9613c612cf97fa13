/*
 * Keeps one process-wide analytics recorder that reads its settings from a plist stream, tracks a
 * session, checks and builds events, stores them in an offline database and sends them to a server
 * in batches. Public logCTO calls put builders on the CTOWorkThread queue, where logCTOBuilder
 * filters them by class and routes the core lifecycle, global flex and guest info events. logEvent
 * then refreshes the session, numbers the event and stores it through addEventForTracking, which
 * may start startSendingData. Timers posted through CTOWorkThread drive periodic flushes and
 * session idle pings, and the session id, start and refresh times and sequence numbers are saved
 * as meta props so the next init can restore them. init must run before sharedAnalyticsManager,
 * which throws otherwise.
 */
package com.evtetec.data.analytics;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.evtetec.andi.ANDI;
import com.evtetec.andi.ANDIApi;
import com.evtetec.data.analytics.builders.BuilderHelper;
import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.builders.events.AdActionBuilder;
import com.evtetec.data.analytics.builders.events.AppBackgroundBuilder;
import com.evtetec.data.analytics.builders.events.AppEndBuilder;
import com.evtetec.data.analytics.builders.events.AppErrorBuilder;
import com.evtetec.data.analytics.builders.events.AppForegroundBuilder;
import com.evtetec.data.analytics.builders.events.AppLevelBuilder;
import com.evtetec.data.analytics.builders.events.AppPerformanceBuilder;
import com.evtetec.data.analytics.builders.events.AppStartBuilder;
import com.evtetec.data.analytics.builders.events.CustomActionBuilder;
import com.evtetec.data.analytics.builders.events.FunnelActionBuilder;
import com.evtetec.data.analytics.builders.events.GuestInfoBuilder;
import com.evtetec.data.analytics.builders.events.InAppCurrencyActionBuilder;
import com.evtetec.data.analytics.builders.events.NavigationActionBuilder;
import com.evtetec.data.analytics.builders.events.PageViewActionBuilder;
import com.evtetec.data.analytics.builders.events.PaymentActionBuilder;
import com.evtetec.data.analytics.builders.events.ReviewActionBuilder;
import com.evtetec.data.analytics.builders.events.SearchActionBuilder;
import com.evtetec.data.analytics.builders.events.SessionEndBuilder;
import com.evtetec.data.analytics.builders.events.SessionIdleBuilder;
import com.evtetec.data.analytics.builders.events.SocialActionBuilder;
import com.evtetec.data.analytics.builders.events.StateBuilder;
import com.evtetec.data.analytics.builders.events.TestImpressionBuilder;
import com.evtetec.data.analytics.builders.events.TimingActionBuilder;
import com.evtetec.data.analytics.builders.events.TouchActionBuilder;
import com.evtetec.data.analytics.builders.global.GlobalFlexDataBuilder;
import com.evtetec.data.analytics.builders.media.book.BookmarkBuilder;
import com.evtetec.data.analytics.builders.media.book.ChangeFontSizeBuilder;
import com.evtetec.data.analytics.builders.media.book.ChangePageBuilder;
import com.evtetec.data.analytics.builders.media.playlist.EnterMiniPlayerBuilder;
import com.evtetec.data.analytics.builders.media.playlist.ExitMiniPlayerBuilder;
import com.evtetec.data.analytics.builders.media.playlist.RepeatAllBuilder;
import com.evtetec.data.analytics.builders.media.playlist.RepeatOneBuilder;
import com.evtetec.data.analytics.builders.media.playlist.ShuffleBuilder;
import com.evtetec.data.analytics.builders.media.standard.AudioLanguageChangeBuilder;
import com.evtetec.data.analytics.builders.media.standard.BitrateChangeBuilder;
import com.evtetec.data.analytics.builders.media.standard.BufferCompleteBuilder;
import com.evtetec.data.analytics.builders.media.standard.BufferEndBuilder;
import com.evtetec.data.analytics.builders.media.standard.BufferStartBuilder;
import com.evtetec.data.analytics.builders.media.standard.BufferWarningEndBuilder;
import com.evtetec.data.analytics.builders.media.standard.BufferWarningStartBuilder;
import com.evtetec.data.analytics.builders.media.standard.ChangeVolumeBuilder;
import com.evtetec.data.analytics.builders.media.standard.DroppedFramesBuilder;
import com.evtetec.data.analytics.builders.media.standard.EnterFullscreenBuilder;
import com.evtetec.data.analytics.builders.media.standard.ExitFullscreenBuilder;
import com.evtetec.data.analytics.builders.media.standard.InitMediaBuilder;
import com.evtetec.data.analytics.builders.media.standard.MediaBackwardBuilder;
import com.evtetec.data.analytics.builders.media.standard.MediaErrorBuilder;
import com.evtetec.data.analytics.builders.media.standard.MediaForwardBuilder;
import com.evtetec.data.analytics.builders.media.standard.MediaPauseBuilder;
import com.evtetec.data.analytics.builders.media.standard.MediaPlayBuilder;
import com.evtetec.data.analytics.builders.media.standard.MediaStopBuilder;
import com.evtetec.data.analytics.builders.media.standard.MuteBuilder;
import com.evtetec.data.analytics.builders.media.standard.PercentReachedBuilder;
import com.evtetec.data.analytics.builders.media.standard.PlayerCloseBuilder;
import com.evtetec.data.analytics.builders.media.standard.PlayerPlayEndBuilder;
import com.evtetec.data.analytics.builders.media.standard.PlayerReplayBuilder;
import com.evtetec.data.analytics.builders.media.standard.PlayerUpNextBuilder;
import com.evtetec.data.analytics.builders.media.standard.RollbackBuilder;
import com.evtetec.data.analytics.builders.media.standard.ScrubFromBuilder;
import com.evtetec.data.analytics.builders.media.standard.ScrubToBuilder;
import com.evtetec.data.analytics.builders.media.standard.SubtitleLanguageChangeBuilder;
import com.evtetec.data.analytics.builders.media.standard.UnmuteBuilder;
import com.evtetec.data.analytics.builders.media.standard.UpdatePlayheadBuilder;
import com.evtetec.data.analytics.common.CTOConstants;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.config.CTOConfig;
import com.evtetec.data.analytics.network.CTOConnectionManager;
import com.evtetec.data.analytics.network.NetworkStateChangeReceiver;
import com.evtetec.data.analytics.objects.AppProperties;
import com.evtetec.data.analytics.objects.DeviceProperties;
import com.evtetec.data.analytics.objects.EventProperties;
import com.evtetec.data.analytics.objects.FlexProperties;
import com.evtetec.data.analytics.objects.GuestProperties;
import com.evtetec.data.analytics.objects.RecordProperties;
import com.evtetec.data.analytics.objects.RequestBody;
import com.evtetec.data.analytics.objects.SessionProperties;
import com.evtetec.data.analytics.util.CTODatabaseUtil;
import com.evtetec.data.analytics.util.CTOUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Entry point for logging analytics events. Events are created with <code>CTOBuilder</code>s
 * and passed to <code>logCTO()</code>.
 */
@SuppressLint("DefaultLocale")
public class CTOAnalytics {

    /**
     * Sent as the library version in the app properties that getAppInfo attaches to every upload
     * request.
     */
    public static final String CTO_LIB_VERSION = "1.5.2.4";
    /**
     * Assigned once, by the first init call; every static path and every later init call reads it.
     */
    private static CTOAnalytics _instance;
    private Context _context;
    /**
     * Package-private config, filled by the constructor and later changed by setters such as
     * setUserInfo, setApiHost and setInProduction, and by guest info events.
     */
    CTOConfig _ctoConfig;

    private CTOAnalyticsDelegate _delegate;
    private CTOAppLifecycleCallbacks appLifecycleCallbacks;
    /**
     * Set from a separate thread in initANDI. While ANDI is enabled in the config and this is
     * still null, readyForSendingDataToServer returns false, so stored events stay in the
     * database.
     */
    private ANDIApi _andiInstance;
    /**
     * Refreshed by getSessionId for each logged event and compared with the session expiration
     * time to decide whether the session has expired; also used as the event timestamp and saved
     * as session_refresh_time.
     */
    private long _lastSessionUpdateTime = System.currentTimeMillis();
    /**
     * Start time of the current session. It is copied from the refresh time when a new session id
     * is made, reported by SESSION_END events, and saved as session_curr_start_ts.
     */
    private long _lastSessionStartTime = System.currentTimeMillis();
    /**
     * Null until restored from the database, generated by getSessionId, or, for an app-managed
     * session, set by init or setSessionId.
     */
    private String _sessionId = null;
    private boolean _ctoManagedSession = true;
    /**
     * When true, the library registers lifecycle callbacks and logs start, foreground, background
     * and end itself, and logCTO diverts the app's own core events instead of logging them.
     */
    private Boolean _ctoManagedAppLifecycle = true;
    /**
     * Read only when no delegate is set; a delegate's analyticsCanUseNetwork takes its place in
     * isValidInConfig and flushIntervalTask.
     */
    private boolean _canUseNetwork = true;
    private boolean _restrictedTracking = false;
    /**
     * Grows by the idle ping interval on each sessionIdleTask run and goes back to zero on any
     * event other than an idle ping; reaching the renew threshold forces a new session.
     */
    private int totalIdleInSeconds = 0;
    /**
     * True once getSessionId has checked expiry for the current stretch of activity; cleared by
     * background, end and idle renewal so the next event checks expiry again.
     */
    private boolean sessionStarted = false;
    /**
     * Set true by foreground events and false by background and end events; startSessionIdleTimer
     * posts the idle ping only while it is true.
     */
    private boolean appIsForeground = false;
    /**
     * Install and update dates are read once, at the first init, and reported in every upload's
     * app properties.
     */
    private static long installDate;
    private static long updateDate;
    /**
     * Per-session event counter, seeded from the database in init. getSessionId replaces the
     * object with a new zeroed one on each new session, so code that captured the old reference
     * still counts the old session.
     */
    private AtomicLong eventSeqForSession = new AtomicLong(0);
    // for Global Flex data
    private Map<String, Object> flexFields = new HashMap<>();
    // for storing action sessions
    private Map<String, String> actionSessions = new HashMap<>();
    /**
     * Last level seen from an AppLevelBuilder or a parsed level-change event, passed to every
     * later event's BuilderHelper; null until one is logged.
     */
    private static Integer appLevel;
    /**
     * Installer package name of this app, compared against a fixed installer string in getAppInfo
     * and getDeviceInfo; getDeviceInfo also allows it to be null or empty.
     */
    private static String packageName = "";

    /**
     * Precondition: the plist must hold every key read below. Integer.valueOf on a missing key
     * throws NumberFormatException, and that becomes a RuntimeException that aborts init, while
     * Boolean.valueOf on a missing key simply gives false.
     */
    private CTOAnalytics(Context context, InputStream ctoConfigFileStream) {
        // init the common objects. no data storage yet
        _context = context;
        _ctoConfig = new CTOConfig();
        try {
            // read the config values
            Map<String, String> configFileMap = CTOUtils
                    .parseConfigPlistFile(context, ctoConfigFileStream);
            // dataDebug must be present, since toString on a missing value throws and fails init.
            if (Boolean.valueOf(configFileMap.get("dataDebug").toString())) {
                CTOUtils.enableDebugging();
            }
            _ctoConfig.setCtoAppName(configFileMap.get("appName"));
            _ctoConfig.setApiHost(configFileMap.get("apiHost"));
            _ctoConfig.setInProduction(
                    Boolean.valueOf(configFileMap.get("inProduction")));
            _ctoConfig.setProductionApiKey(
                    configFileMap.get("productionApiKey"));
            _ctoConfig.setProductionApiSecret(
                    configFileMap.get("productionApiSecret"));
            _ctoConfig.setMinBatchSize(
                    Integer.valueOf(configFileMap.get("minBatchSize")));
            _ctoConfig.setMaxBatchSize(
                    Integer.valueOf(configFileMap.get("maxBatchSize")));
            _ctoConfig.setMaxCacheSize(
                    Integer.valueOf(configFileMap.get("maxCacheSize")));
            _ctoConfig.setFlushIntervalInSeconds(Integer.valueOf(configFileMap.get("flushIntervalInSeconds")));
            _ctoConfig.setFlushAtEventCount(Integer.valueOf(configFileMap.get("flushAtEventCount")));
            _ctoConfig.setSessionExpirationTimeInMilliSecs(
                    Integer.valueOf(configFileMap.get("sessionExpireInMilliseconds")));
            _ctoConfig.setSendSessionIdlePingInSeconds(Integer.valueOf(configFileMap.get("sendSessionIdlePingInSeconds")));
            _ctoConfig.setRenewSessionAfterIdleInSeconds(Integer.valueOf(configFileMap.get("renewSessionAfterIdleInSeconds")));
            _ctoConfig.setMaxQueueSize(Integer.valueOf(configFileMap.get("maxQueueSize")));
            _ctoConfig.setMinQueuingTriggerSize(Integer.valueOf(configFileMap.get("minQueuingTriggerSize")));
            _ctoConfig.setMaxQueueTrimmingSize(Integer.valueOf(configFileMap.get("maxQueueTrimmingSize")));
            // The ANDROID_ID saved here is later reported as the device id of type "an" in
            // getDeviceInfo.
            _ctoConfig.setDeviceId(Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID));

            _ctoConfig.setDevelopmentApiKey(
                    configFileMap.get("developmentApiKey"));
            _ctoConfig.setDevelopmentApiSecret(
                    configFileMap.get("developmentApiSecret"));
            // enableANDI is the only optional key; without it the config keeps its own default.
            if(configFileMap.containsKey("enableANDI")){
                _ctoConfig.setEnableANDI(Boolean.valueOf(configFileMap.get("enableANDI")));
            }

            // get user agent string
            _ctoConfig.setUserAgent(CTOUtils.getUserAgentString(_context));
        } catch (Exception e) {
            // fail fast
            throw new RuntimeException(e);
        }
    }

    // wrapper to allow handling of initializing code to be kept private.
    // Still allows for external messages to 'initialize' to be handled by handler
    void handleMessage(Message msg) {
        // Only the network-online message is handled. It re-opens the database and tries to send
        // on the worker queue, so the send stays in order with queued logging tasks.
        if (msg.what == CTOConstants.HANDLER_MESSAGE_NETWORK_STATUS_ONLINE) {
            CTOWorkThread.executeTaskInThreadQueue(new Runnable() {
                @Override
                public void run() {
                    CTODatabaseUtil.init(_context);
                    startSendingDataIfValidInConfig();
                }
            });
        }
    }

    /**
     * The static flag on CTOAppLifecycleCallbacks allows one registration per process. This reads
     * _instance, so it must run only after init has assigned it.
     */
    private void initCtoAppLifecycleCallbacks() {

        if(!CTOAppLifecycleCallbacks.ctoInitialized) {
            setCtoAppLifecycle(_instance._ctoManagedAppLifecycle);
            CTOAppLifecycleCallbacks.ctoInitialized = true;
        }
    }

    /**
     * Does nothing unless an instance exists, ANDI is enabled in the config and no ANDI instance
     * exists yet. Creation failures are logged, and the ANDI instance then stays null, which
     * blocks sending.
     */
    private static void initANDI(final Context context) {
        if(null != _instance && _instance._ctoConfig.getEnableANDI() && _instance._andiInstance == null) {
            try {
                Thread t = new Thread(new Runnable() {
                    @Override public void run() {
                        try {
                            _instance._andiInstance = ANDI.createInstance(context);
                        }
                        catch (Exception e) {
                            CTOUtils.logError("Error creating ANDI Instance: " + e.getMessage());
                        }
                    }
                });

                t.start();
                // join makes the calling worker task wait until the ANDI instance exists or its
                // creation has failed, before session state is restored and lifecycle callbacks
                // are registered.
                t.join();
            } catch (Exception e) {
                CTOUtils.logError("Error initializing ANDI from thread: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first call builds the singleton, registers the connectivity receiver and queues the
     * restore task; each later call only swaps in the new context and ignores the other arguments.
     */
    private static void init(final Context context, InputStream ctoConfigInStream,
            String sessionId, CTOAnalyticsDelegate delegate, boolean ctoManagedSession) {

        if (_instance == null) {
            _instance = new CTOAnalytics(context, ctoConfigInStream);
            // Dates and installer name are static and read only here, so they describe the app as
            // it was when it first started in this process.
            installDate = CTOUtils.getFirstInstallDate(context);
            updateDate = CTOUtils.getLastUpdateDate(context);
            String appSource = context.getPackageName();
            if (appSource != null) {
                packageName = context.getPackageManager().getInstallerPackageName(appSource);
            }
            // In an app-managed session the given id is used as is, even when null, and the stored
            // session id, refresh time and start time are not restored from the database.
            _instance._ctoManagedSession = ctoManagedSession;

            if(!ctoManagedSession){
                _instance._sessionId = sessionId;
            }

            _instance._delegate = delegate;
            // Registered on the application context and only in the first-init branch, so at most
            // one receiver exists per process.
            context.getApplicationContext().registerReceiver(new NetworkStateChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            CTOUtils.getAdvertisingID(context);
            // Order matters in this task: the database must be open before the sequence number and
            // meta props are read, and lifecycle callbacks are registered last so the first
            // automatic events see the restored session.
            CTOWorkThread.executeTaskInThreadQueue(new Runnable() {
                @Override
                public void run() {
                    CTODatabaseUtil.init(context);
                    initANDI(context);
                    // Continues session event numbering from the value saved by startSendingData,
                    // so numbers do not restart at 1 after a process restart.
                    _instance.eventSeqForSession = new AtomicLong(CTODatabaseUtil.getLatestSeqNo(context));
                    if(_instance._ctoManagedSession){
                        String sessionId = CTODatabaseUtil
                                .getEventMetaPropValue(context, "current_session_id");
                        if(sessionId != null){
                            _instance._sessionId = sessionId;
                        }

                        // A saved refresh time lets getSessionId judge expiry across restarts. For
                        // example, with a 30 minute expiration and a refresh time saved 2 hours
                        // ago, the first event makes a new session.
                        String updateTime = CTODatabaseUtil.getEventMetaPropValue(context, "session_refresh_time");
                        if (!TextUtils.isEmpty(updateTime)) {
                            _instance._lastSessionUpdateTime = Long.valueOf(updateTime);
                        }

                        String startTime = CTODatabaseUtil.getEventMetaPropValue(context, "session_curr_start_ts");
                        if (!TextUtils.isEmpty(startTime)) {
                            _instance._lastSessionStartTime = Long.valueOf(startTime);
                        }
                    }

                    _instance.initCtoAppLifecycleCallbacks();
                    // When the app manages its lifecycle, records left in the database are sent
                    // right away instead of waiting for a foreground event.
                    if(!_instance._ctoManagedAppLifecycle && CTODatabaseUtil.getAnalyticsRecordCount() > 0){
                        _instance.flushQueue();
                    }
                }
        });

        } else {
            // Later init calls only replace the context used for database, device and app lookups.
            _instance._context = context;
        }
    }

    /**
     * This should be called in the sending <code>Activity</code>'s or sending
     * <code>Service</code>'s <code>onCreate</code> method. <code>CTOAnalytics</code>
     * is a singleton, so this should ideally only be used in the one <code>Application</code>.
     *
     * @param context <code>Activity</code>'s <code>Context</code>
     *
     */
    public static void init(Context context) {
        // Uses a null config stream, so the config comes from whatever
        // CTOUtils.parseConfigPlistFile reads when given null, with a library-managed session.
        init(context, (InputStream) null, null, null, true);
    }

    public static void init(Context context, InputStream ctoConfigInStream) {
        init(context, ctoConfigInStream, null, null, true);
    }

    /**
     * Sets up an app-managed session: the given id is used as is, and the delegate receives
     * didSendAutomaticEvent after each automatic event.
     */
    public static void initWithSessionId(Context context, String sessionId, CTOAnalyticsDelegate delegate) {
        init(context, (InputStream) null, sessionId, delegate, false);
    }
    public static void initWithSessionId(Context context, InputStream ctoConfigInStream, String sessionId, CTOAnalyticsDelegate delegate) {
        init(context, ctoConfigInStream, sessionId, delegate, false);
    }

    /**
     * Setting a delegate overrides _canUseNetwork from then on, because the network checks ask the
     * delegate first.
     */
    public void setDelegate(CTOAnalyticsDelegate delegate) {
        _delegate = delegate;
    }

    /**
     * Sets the guest data that is sent with the events. Guest info is removed when
     * <code>clearUserInfo()</code> is called.
     *
     * @param userId unique user's id
     * @param userSubId unique user's sub id
     * @param userDomain unique user's domain
     */
    public void setUserInfo(String userId, String userSubId, String userDomain) {
        _ctoConfig.setUserId(userId);
        _ctoConfig.setUserSubId(userSubId);
        _ctoConfig.setUserDomain(userDomain);
    }

    /**
     * Pass in whether or not we can start sending events off device. Only used when no
     * delegate is set.
     *
     * @param canUseNetwork Whether or not this library can start using the network to send off
     * analytics data.
     */
    public void setCanUseNetwork(boolean canUseNetwork) {
        // Read only when no delegate is set; isValidInConfig and flushIntervalTask then use it to
        // decide whether sending may start.
        _canUseNetwork = canUseNetwork;
    }

    /**
     * Allows external setting of restricted tracking. While set, logged events are ignored.
     *
     * @param restrictedTracking <code>true</code> if the application has restricted tracking,
     * <code>false</code> otherwise.
     */
    public void setRestrictedTracking(boolean restrictedTracking){
        // Checked when a queued event is processed, not when logCTO is called, so events already
        // queued but not yet run are dropped too.
        _restrictedTracking = restrictedTracking;
    }

    /**
     * Changes only the flag; the current session id, counter and timers are left as they are.
     */
    public void setCtoManagedSession(boolean ctoManagedSession){
        _ctoManagedSession = ctoManagedSession;
    }

    /**
     * Stores the flag and then registers or unregisters the lifecycle callbacks to match it.
     */
    public void setCtoManagedAppLifecycle(boolean ctoManagedAppLifecycle) {
        _ctoManagedAppLifecycle = ctoManagedAppLifecycle;
        setCtoAppLifecycle(ctoManagedAppLifecycle);
    }

    /**
     * Enabling makes or reuses the callbacks object and registers it. A reused object is
     * unregistered first so it is never registered twice. Disabling unregisters it and replays the
     * core events the app logged while the library managed the lifecycle.
     */
    private void setCtoAppLifecycle(boolean enable) {
        final Application application = (Application) _context.getApplicationContext();
        if (enable) {
            if (appLifecycleCallbacks == null) {
                appLifecycleCallbacks = CTOAppLifecycleCallbacks
                        .getInstance(_context);
            } else {
                // need to unregister first and register again
                unregisterCtoLifecycleCallbacks(application);
                // Called on the reused object between unregister and register, after clear() ran
                // in unregisterCtoLifecycleCallbacks.
                appLifecycleCallbacks.registeredCallbacks();

            }
            application.registerActivityLifecycleCallbacks(
                    appLifecycleCallbacks);
            application.registerComponentCallbacks(appLifecycleCallbacks);
        } else if (appLifecycleCallbacks != null) {

            // unregister the appLifecycle Callbacks
            unregisterCtoLifecycleCallbacks(application);

            // save core events from manual builder list.
            CTOWorkThread.executeTaskInThreadQueue(new Runnable() {
                @Override public void run() {
                    // The set is ordered by event type, not by time, so the copy is sorted by the
                    // stored timestamps to replay events in the order they were logged.
                    List<Map.Entry<Long, CTOBuilder>> pending = new ArrayList<>(manualCoreBuilders);
                    Collections.sort(pending, new Comparator<Map.Entry<Long, CTOBuilder>>() {
                        @Override public int compare(Map.Entry<Long, CTOBuilder> e1, Map.Entry<Long, CTOBuilder> e2) {
                            return e1.getKey().compareTo(e2.getKey());
                        }
                    });
                    for (Map.Entry<Long, CTOBuilder> entry : pending) {
                        // Tells logEvent which builder is being replayed, so it uses the stored
                        // timestamp instead of the current refresh time; this works because
                        // _ctoManagedAppLifecycle is already false here.
                        manualCoreBuilder = entry;
                        logCTOBuilder(entry.getValue());
                    }
                    // Cleared after the replay so a later disable does not log the same events
                    // again.
                    manualCoreBuilders.clear();
                }
            });

        }
    }

    /**
     * Removes both callback kinds that setCtoAppLifecycle registers, then clears the object's own
     * state.
     */
    private void unregisterCtoLifecycleCallbacks(Application application) {
        application.unregisterActivityLifecycleCallbacks(appLifecycleCallbacks);
        application.unregisterComponentCallbacks(appLifecycleCallbacks);
        appLifecycleCallbacks.clear();
        CTOUtils.logDebug("CTOAppLifecycleCallback is unregistered");
    }

    /**
     * Ignored when the library manages the session. The change runs on the worker queue, so events
     * queued earlier keep the old id, and the counter is reset in place, which also resets any
     * copy holding the same object.
     */
    public void setSessionId(final String sessionId){
        if(!_ctoManagedSession) {
            CTOWorkThread.executeTaskInThreadQueue(new Runnable() {
                @Override public void run() {
                    _sessionId = sessionId;
                    eventSeqForSession.set(0);
                }
            });
        }
    }

    /**
     * Overrides the API host used when sending events.
     *
     * @param apiHost API host value to use when sending events
     */
    public void setApiHost(String apiHost) {
        // Stores the host through setManualApiHost, separate from the apiHost read from the plist.
        if (_ctoConfig != null) {
            _ctoConfig.setManualApiHost(apiHost);
        }
    }

    /**
     * Sets whether or not we should be using the <b>production</b> API host value
     * or the <b>development</b> API host value.
     *
     * @param inProduction The new value.
     */
    public void setInProduction(boolean inProduction) {
        if (_ctoConfig != null) {
            _ctoConfig.setInProduction(inProduction);
        }
    }

    /**
     * Get the current cached seq no for all events for the app.
     *
     * @return the cached seq no id
     */
    public long getAppSequenceNumber() {
        // Reads the app-wide number from CTODatabaseUtil without changing it.
        return CTODatabaseUtil.getMaxSeqNumber();
    }

    /**
     * Get the next seq no to be used for all events for the the app.
     *
     * @return the new seq no
     */
    public long getIncrementedAppSequenceNumber() {
        // Advances the app-wide number in CTODatabaseUtil and returns the new value.
        return CTODatabaseUtil.getNextSeqNumber();
    }

    /**
     * Increment and get the seq no for the current session.
     *
     * @return the incremented seq no
     */
    public long getIncrementedSessionSequenceNumber() {
        // Uses the same counter that logEvent increments, so calling this skips a number in the
        // events of the session.
        return eventSeqForSession.incrementAndGet();
    }

    /**
     * Unsets the guest info variables. This should only be called if the guest info values
     * should not be set anymore.
     */
    public void clearUserInfo() {
        _ctoConfig.setUserId(null);
        _ctoConfig.setUserSubId(null);
        _ctoConfig.setUserDomain(null);
    }


    /**
     * Send offline stored events.
     */
    public void flushQueue() {
        // Sends with no callback, through the same worker queue as logging, so events queued
        // before this call are stored before the send starts.
        flushQueue(null);
    }

    /**
     * Runs startSendingData with immediate true and then the callback on the worker thread. The
     * callback runs after every attempt, since startSendingData catches its own exceptions and
     * errors.
     */
    public void flushQueue(final FlushCallback callback) {
        CTOWorkThread.executeTaskInThreadQueue(new Runnable() {
            @Override public void run() {
                startSendingData(true);
                if(callback != null) {
                    callback.callback();
                }
            }
        });
    }

    /**
     * Throws instead of returning null, so callers need no null check but must have called init
     * first.
     */
    public static CTOAnalytics sharedAnalyticsManager() {
        if (_instance != null) {
            return _instance;
        }

        Log.e(CTOAnalytics.class.getSimpleName(), "CTOAnalytics.init(context) has to be called at least once");
        throw new RuntimeException("CTOAnalytics.init(\"context\") has to be called at least once ");
    }

    /**
     * Turns a JSON object into a BuilderParser for the given event name. For example,
     * ("foreground", "{\"x\":1}") gives a parsed FOREGROUND event with x = Integer 1.
     */
    public void logCTO(final String eventName, final String jsonData) {
        logCTO(BuilderParser.parseFromJson(eventName, jsonData));
    }


    /**
     * While the library manages the lifecycle, core events from the app are never logged here.
     * They are held only while the callbacks exist and are not verified, and a second event of a
     * type already held is refused, keeping the earlier timestamp.
     */
    public void logCTO(CTOBuilder builder) {
        if(_ctoManagedAppLifecycle && isCoreEvent(builder)) {
            if (appLifecycleCallbacks != null && !appLifecycleCallbacks.isVerified()) {
                Map.Entry<Long, CTOBuilder>
                        entry = new AbstractMap.SimpleEntry<>(System.currentTimeMillis(), builder);
                manualCoreBuilders.add(entry);
            }
            CTOUtils.logWarning(builder.getClass() +
                    " was logged. AppStartBuilder | AppForegroundBuilder | AppBackgroundBuilder | AppEndBuilder are managed by CTO Lib");
        } else {
            // All other builders are handled on the worker queue, so they are processed in the
            // order logCTO was called.
            final CTOBuilder b = builder;
            CTOWorkThread.executeTaskInThreadQueue(new Runnable() {
                @Override
                public void run() {
                    logCTOBuilder(b);
                }
            });
        }
    }

    /**
     * Runs on the worker thread. It drops events under restricted tracking or of unknown classes,
     * handles core, flex, guest and level events specially, and passes everything else to
     * logEvent.
     */
    private void logCTOBuilder(CTOBuilder builder){


        if (_restrictedTracking) {
            CTOUtils.logDebug("Event Ignored. Restricted Tracking Flag Set to " + _restrictedTracking);
            return;
        }

        // On low memory it frees memory and queues a flush, then still logs this event; the flush
        // runs as a later task, after this one finishes.
        if (CTOUtils.hasLowMemory()) {
            CTOUtils.logWarning("Device has low memory: flush queue");
            CTOUtils.freeMemory();
            flushQueue();
        }

        // make sure that the builder is one of the available options.
        if (!((builder instanceof CustomActionBuilder) ||
                (builder instanceof AdActionBuilder) ||
                (builder instanceof AppBackgroundBuilder) ||
                (builder instanceof AppEndBuilder) ||
                (builder instanceof AppForegroundBuilder) ||
                (builder instanceof AppPerformanceBuilder) ||
                (builder instanceof AppStartBuilder) ||
                (builder instanceof AppErrorBuilder) ||
                (builder instanceof FunnelActionBuilder) ||
                (builder instanceof GuestInfoBuilder) ||
                (builder instanceof InAppCurrencyActionBuilder) ||
                (builder instanceof SearchActionBuilder) ||
                (builder instanceof NavigationActionBuilder) ||
                (builder instanceof PageViewActionBuilder) ||
                (builder instanceof PaymentActionBuilder) ||
                (builder instanceof ReviewActionBuilder) ||
                (builder instanceof SessionEndBuilder) ||
                (builder instanceof SessionIdleBuilder) ||
                (builder instanceof SocialActionBuilder) ||
                (builder instanceof StateBuilder) ||
                (builder instanceof TestImpressionBuilder) ||
                (builder instanceof TimingActionBuilder) ||
                (builder instanceof TouchActionBuilder) ||
                (builder instanceof GlobalFlexDataBuilder) ||
                (builder instanceof BookmarkBuilder) ||
                (builder instanceof ChangeFontSizeBuilder) ||
                (builder instanceof ChangePageBuilder) ||
                (builder instanceof EnterMiniPlayerBuilder) ||
                (builder instanceof ExitMiniPlayerBuilder) ||
                (builder instanceof RepeatAllBuilder) ||
                (builder instanceof RepeatOneBuilder) ||
                (builder instanceof ShuffleBuilder) ||
                (builder instanceof AudioLanguageChangeBuilder) ||
                (builder instanceof BitrateChangeBuilder) ||
                (builder instanceof BufferCompleteBuilder) ||
                (builder instanceof BufferEndBuilder) ||
                (builder instanceof BufferStartBuilder) ||
                (builder instanceof BufferWarningEndBuilder) ||
                (builder instanceof BufferWarningStartBuilder) ||
                (builder instanceof ChangeVolumeBuilder) ||
                (builder instanceof DroppedFramesBuilder) ||
                (builder instanceof EnterFullscreenBuilder) ||
                (builder instanceof ExitFullscreenBuilder) ||
                (builder instanceof InitMediaBuilder) ||
                (builder instanceof MediaBackwardBuilder) ||
                (builder instanceof MediaErrorBuilder) ||
                (builder instanceof MediaForwardBuilder) ||
                (builder instanceof MediaPauseBuilder) ||
                (builder instanceof PercentReachedBuilder) ||
                (builder instanceof MediaPlayBuilder) ||
                (builder instanceof RollbackBuilder) ||
                (builder instanceof MediaStopBuilder) ||
                (builder instanceof MuteBuilder) ||
                (builder instanceof PlayerCloseBuilder) ||
                (builder instanceof PlayerPlayEndBuilder) ||
                (builder instanceof ScrubFromBuilder) ||
                (builder instanceof ScrubToBuilder) ||
                (builder instanceof SubtitleLanguageChangeBuilder) ||
                (builder instanceof UnmuteBuilder) ||
                (builder instanceof UpdatePlayheadBuilder) ||
                (builder instanceof AppLevelBuilder) ||

                (builder instanceof PlayerReplayBuilder) ||
                (builder instanceof PlayerUpNextBuilder) ||

                (builder instanceof BuilderParser))

                ) {
            // Builders of any class not in the list above are dropped with an error, before any
            // session or sequence number is used.
            CTOUtils.logError("Unknown or invalid subclass of CTOBuilder detected.");
            return;
        }
        // Only background and end events, as classes or parsed types, set isCoreType. Start and
        // foreground events just get the app-managed type and go on to the general logEvent call
        // below.
        boolean isCoreType = false;
        if(isCoreEvent(builder)) {
            if (builder instanceof AppBackgroundBuilder) {
                ((AppBackgroundBuilder) builder).setType(CTOConstants.Value_Core_Event_App_Managed);
                // Background and end events are stored and then flushed at once, and skip the
                // flex, guest and level handling below.
                isCoreType = true;
            } else if (builder instanceof AppEndBuilder) {
                ((AppEndBuilder) builder).setType(CTOConstants.Value_Core_Event_App_Managed);
                isCoreType = true;
            } else if (builder instanceof AppForegroundBuilder) {
                ((AppForegroundBuilder) builder).setType(CTOConstants.Value_Core_Event_App_Managed);
            } else if (builder instanceof AppStartBuilder) {
                ((AppStartBuilder) builder).setType(CTOConstants.Value_Core_Event_App_Managed);
            } else {
                // Parsed core events already got the app-managed type in the BuilderParser
                // constructor, so only their type is checked here.
                if(BuilderParser.isSameType(builder, EventType.BACKGROUND) ||
                        BuilderParser.isSameType(builder, EventType.END)) {
                    isCoreType = true;
                }
            }
            if(isCoreType) {
                logEvent(builder);
                flushQueue();
                return;
            }
        } else {
            // The event is not stored. The flush runs first, so events already stored are sent
            // with the old flex fields, and only then does the copy replace flexFields for later
            // requests.
            if (builder instanceof GlobalFlexDataBuilder || BuilderParser.isSameType(builder, EventType.GLOBAL_FLEX)) {
                // A copy of the builder's map, so changes to the builder after logging do not
                // reach the saved flex fields.
                final Map<String, Object> tempBuilder = new HashMap<>(builder);
                flushQueue(new FlushCallback() {
                    @Override public void callback() {
                        CTOUtils.logDebug("Fetch flex fields:::::::::: " + tempBuilder);
                        flexFields = tempBuilder;
                    }
                });
                return;
            }
            // Stored events are flushed first under the old guest identity. Then the guest fields
            // are cleared and only the non-empty new values are set before the guest event is
            // logged. For example, an id with an empty domain leaves the domain null.
            if (builder instanceof GuestInfoBuilder || BuilderParser.isSameType(builder, EventType.GUEST_INFO)) {
                flushQueue(new FlushCallback() {
                    @Override public void callback() {
                        clearUserInfo();
                        GuestInfoBuilder guestInfo;
                        if (builder instanceof GuestInfoBuilder) {
                            guestInfo = (GuestInfoBuilder) builder;
                        } else {
                            // Parsed guest events are turned into a GuestInfoBuilder so the same
                            // getters can be used.
                            guestInfo = cloneGuestInfo(builder);
                        }

                        String userid = guestInfo.getUserId();
                        String userSubId = guestInfo.getUserSubId();
                        String userDomain = guestInfo.getUserDomain();
                        if (!TextUtils.isEmpty(userid)) {
                            _ctoConfig.setUserId(userid);
                        }

                        if (!TextUtils.isEmpty(userSubId)) {
                            _ctoConfig.setUserSubId(userSubId);
                        }

                        if (!TextUtils.isEmpty(userDomain)) {
                            _ctoConfig.setUserDomain(userDomain);
                        }

                        CTOUtils.logDebug("Fetch guest fields:::::::::: " + guestInfo);
                        logEvent(builder);
                    }
                });
                return;
            }
            // Remember the app level for the following events
            if(builder instanceof AppLevelBuilder) {
                // The level is static, so it carries over to every later event until another level
                // event changes it.
                appLevel = ((AppLevelBuilder)builder).getAppLevel();
            } else if(BuilderParser.isSameType(builder, EventType.LEVEL_CHANGE)) {
                        HashMap<String, Object> map = new HashMap<>(builder);
                // parseFromJson stores whole numbers in int range as Integer, which is the type
                // this cast expects.
                appLevel = (Integer)map.get("l");
            }
        }


        logEvent(builder);
    }

    /*
        Refreshes the session and logs the event with the current session id.
        A core event saved while the lifecycle was CTO managed keeps the time it was logged at.
     */
    private void logEvent(CTOBuilder builder) {
        // May start a new session, which queues a SESSION_END for the old one and resets the
        // counter before this event is numbered.
        getSessionId(false);

        // Identity check: only the exact builder being replayed by setCtoAppLifecycle gets its
        // stored log time; the field is cleared after one use.
        if(!_ctoManagedAppLifecycle && manualCoreBuilder != null && manualCoreBuilder.getValue() == builder) {
            long timestamp = manualCoreBuilder.getKey();

            logEvent(builder, _sessionId, timestamp);
            manualCoreBuilder = null;

        } else {
            // Otherwise the timestamp is the refresh time that getSessionId just set to now.
            logEvent(builder, _sessionId, _lastSessionUpdateTime);
        }

    }
    
    /**
     * Synchronized, like the four-argument form, so numbering and storing of one event do not
     * interleave with another.
     */
    private synchronized void logEvent(CTOBuilder b, String sessionId, Long timeStamp) {
        logEvent(b, sessionId, timeStamp, eventSeqForSession);
    }

    /**
     * The counter is a parameter so a SESSION_END can be numbered in the session it closes, not in
     * the new one.
     */
    private synchronized void logEvent(CTOBuilder b, String sessionId, Long timeStamp, AtomicLong sessionSeq) {


        // Events failing their builder's own check are dropped before a sequence number is used,
        // so the session numbering has no gaps for them.
        if (!b.validateVariables()) {
            CTOUtils.logError("Unable to log " + b.getClass().getSimpleName() + ". Missing required parameters.");
            return;
        }

        SessionProperties session = getSessionInfo(sessionId);

        BuilderHelper helper = new BuilderHelper();
        helper.setContext(_context);
        // Incremented before building, so the first event of a new session gets number 1.
        helper.setEventSequenceNum(sessionSeq.incrementAndGet());
        helper.setAppLevel(appLevel);
        helper.setEventTimeStamp(timeStamp);

        addEventForTracking(b.build(helper), session);

        // Events which triggers network calls
        if(b instanceof AppBackgroundBuilder || BuilderParser.isSameType(b, EventType.BACKGROUND)) {
            appIsForeground = false;
            flushQueue();
        } else if(b instanceof AppForegroundBuilder || BuilderParser.isSameType(b, EventType.FOREGROUND)) {
            appIsForeground = true;
            flushQueue();
        } else if(b instanceof AppEndBuilder || BuilderParser.isSameType(b, EventType.END)) {
            appIsForeground = false;
            flushQueue();
        }

        checkIdleSession(b);
    }

    /**
     * Background and end events stop both timers and end the started period. Otherwise, while idle
     * pings are enabled and the library manages the session, the idle counter goes to zero on any
     * event except an idle ping and the timer is reposted; in every other case the counter goes to
     * zero without a timer.
     */
    private void checkIdleSession(CTOBuilder b) {
        if(b instanceof AppBackgroundBuilder || b instanceof AppEndBuilder ||
                BuilderParser.isSameType(b, EventType.BACKGROUND) ||
                BuilderParser.isSameType(b, EventType.END)) {
            // Stopping the flush timer here means stored events wait for the next flush trigger
            // after the app leaves the foreground.
            stopSessionIdleTimer();
            stopFlushIntervalTimer();
            // This is to handle invalid sequence
            sessionStarted = false;
        } else if(_ctoConfig.getSendSessionIdlePingInSeconds() > 0 && _ctoManagedSession) {

            // A SESSION_END resets the counter, which stops an idle renewal from repeating on the
            // next idle tick.
            if( (b instanceof SessionEndBuilder) || BuilderParser.isSameType(b, EventType.SESSION_END) ) {
                totalIdleInSeconds = 0;
            } else if( !(b instanceof SessionIdleBuilder) && !BuilderParser.isSameType(b, EventType.SESSION_IDLE) ) {
                // any event other than an idle ping will make it reset
                totalIdleInSeconds = 0;
            }

            // Reposted after each event, so the idle ping fires only after a full interval with no
            // other event.
            startSessionIdleTimer();

        } else {
            // Don't start session timer for manual session
            totalIdleInSeconds = 0;
        }
    }


    /**
     * Called by the lifecycle callbacks, the idle timer and getSessionId. It builds the matching
     * automatic event, then logs it on the worker queue.
     */
    void logAutoEvent(EventType eventType) {

        try {
            // The session that an end event closes, kept before getSessionId replaces it.
            final String currentSessionId = _sessionId;
            // The counter object is captured before getSessionId swaps in a new one, so the
            // SESSION_END keeps the numbering of its own session.
            final AtomicLong currentSessionSeq = eventSeqForSession;
            CTOBuilder autoBuilder = null;
            if(_ctoManagedAppLifecycle) {
                switch (eventType) {

                    // The library's own start event replaces any held app start event: entries
                    // count as equal by type, so the new timestamp does not matter for the
                    // removal.
                    case START:
                        autoBuilder = AppStartBuilder.createAppStartBuilder();
                        ((AppStartBuilder) autoBuilder)
                                .setType(CTOConstants.Value_Core_Event_CTO_Managed);
                        AbstractMap.SimpleEntry<Long, CTOBuilder>
                                entryStart = new AbstractMap.SimpleEntry<>(System.currentTimeMillis(), autoBuilder);
                        manualCoreBuilders.remove(entryStart);
                        break;
                    case END:
                        autoBuilder = AppEndBuilder.createAppEndBuilder();
                        ((AppEndBuilder) autoBuilder).setType(CTOConstants.Value_Core_Event_CTO_Managed);
                        AbstractMap.SimpleEntry<Long, CTOBuilder>
                                entryEnd = new AbstractMap.SimpleEntry<>(System.currentTimeMillis(), autoBuilder);
                        manualCoreBuilders.remove(entryEnd);
                        break;
                    case FOREGROUND:
                        autoBuilder = AppForegroundBuilder.createAppForegroundBuilder();
                        ((AppForegroundBuilder) autoBuilder)
                                .setType(CTOConstants.Value_Core_Event_CTO_Managed);
                        AbstractMap.SimpleEntry<Long, CTOBuilder>
                                entryFore = new AbstractMap.SimpleEntry<>(System.currentTimeMillis(), autoBuilder);
                        manualCoreBuilders.remove(entryFore);
                        break;
                    case BACKGROUND:
                        autoBuilder = AppBackgroundBuilder.createAppBackgroundBuilder();
                        ((AppBackgroundBuilder) autoBuilder)
                                .setType(CTOConstants.Value_Core_Event_CTO_Managed);
                        // Background drops every held app core event, not only a held background
                        // event.
                        manualCoreBuilders.clear();
                        break;
                }
            }
            // Lifecycle and session event types never overlap, so at most one of the two switches
            // sets the builder.
            if(_ctoManagedSession) {

                switch (eventType) {
                    case SESSION_IDLE:
                        // timestamp is basically the session refresh time
                        autoBuilder = SessionIdleBuilder.createSessionIdleBuilder(_lastSessionUpdateTime);
                        break;
                    case SESSION_END:

                        // With no previous session id, no end event is made, but the refresh time
                        // is still reset below.
                        if (_sessionId != null) {
                            CTOUtils.logDebug("Checking previous session information to send SESSION_END Event for it.");
                            // last update time
                            autoBuilder = SessionEndBuilder.createSessionEndBuilder();
                            ((SessionEndBuilder) autoBuilder).setSessionStartTimestamp(_lastSessionStartTime);
                            ((SessionEndBuilder) autoBuilder).setSessionEndTimestamp(_lastSessionUpdateTime);
                        }
                        // getSessionId copies this value into the start time of the new session
                        // right after this call, so the new session starts now. It also skips its
                        // own refresh of this value because of that copy.
                        _lastSessionUpdateTime = System.currentTimeMillis();
                        break;
                }

            }

            // The builder is made now, but it is logged later on the worker queue; any field read
            // inside the task, such as _sessionId, is read when the task runs.
            if (null != autoBuilder) {
                final CTOBuilder b = autoBuilder;
                CTOWorkThread.executeTaskInThreadQueue(new Runnable() {
                    @Override
                    public void run() {
                            // Idle pings skip getSessionId, so they do not refresh the session
                            // time, and expiry still counts from the last real event.
                            if(b instanceof SessionIdleBuilder) {
                                logEvent(b, _sessionId, System.currentTimeMillis());

                            } else if (b instanceof SessionEndBuilder){
                                // Uses the session id and counter captured before the switch, so
                                // the end event belongs to the closed session.
                                logEvent(b, currentSessionId, _lastSessionUpdateTime, currentSessionSeq);
                            } else {
                                // Lifecycle events go through the full path, which may renew the
                                // session before logging.
                                logEvent(b);
                            }
                            // Reached only for automatic events that were logged; the delegate
                            // hears about them only in an app-managed session, where only
                            // lifecycle events are made here.
                            sendAutomaticEvent(eventType);
                        }
                });

            }
        } catch (Exception e) {
            CTOUtils.logError("Error while logging " + eventType + "event: " + e.getMessage());
        }
    }

    /**
     * Uses CTOAnalytics.this because it is called from inside the anonymous task in logAutoEvent.
     */
    private void sendAutomaticEvent(EventType eventType){
        if(!_ctoManagedSession && _delegate != null){
            _delegate.didSendAutomaticEvent(CTOAnalytics.this, eventType);
        }
    }

    /**
     * Builds a GuestInfoBuilder from a parsed guest event, and returns null for anything else. A
     * missing id, d or a key becomes the text "null" through String.valueOf, and bdy must be an
     * Integer, as parseFromJson makes for whole numbers.
     */
    private GuestInfoBuilder cloneGuestInfo(CTOBuilder builder) {
        if(builder != null && BuilderParser.isSameType(builder, EventType.GUEST_INFO)) {
            // Convert and clone this guest info
            Map<String, Object> tempGuestInfo = new HashMap<>(builder);
            GuestInfoBuilder guestInfo = GuestInfoBuilder
                    .createGuestInfoBuilder(String.valueOf(tempGuestInfo.get("id")),
                            String.valueOf(tempGuestInfo.get("d")),
                            String.valueOf(tempGuestInfo.get("a")));
            for (String key : tempGuestInfo.keySet()) {
                Object value = tempGuestInfo.get(key);
                if (value != null) {
                    if (key.equalsIgnoreCase("bdy")) {
                        guestInfo.setBirthdayYear((Integer) value);
                    } else if (key.equalsIgnoreCase("g")) {
                        guestInfo.setGender(((String) value));
                    } else if (key.equalsIgnoreCase("c")) {
                        guestInfo.setCity(((String) value));
                    } else if (key.equalsIgnoreCase("s")) {
                        guestInfo.setState(((String) value));
                    } else if (key.equalsIgnoreCase("cntry")) {
                        guestInfo.setCountry(((String) value));
                    } else if (key.equalsIgnoreCase("sid")) {
                        guestInfo.setUserSubId(((String) value));
                    }
                }
            }
            return guestInfo;
        }

        return null;
    }
    ///////////////////////////////////////////////////////////////////////////////
    ////////// MODEL Converter To Json
    ///////////////////////////////////////////////////////////////////////////////

    GuestProperties getGuestInfo(CTOConfig config) throws Exception {
        GuestProperties guestProperties = new GuestProperties();
        guestProperties.setId(config.getUserId());
        guestProperties.setSubId(config.getUserSubId());
        guestProperties.setDomain(config.getUserDomain());
        if (_andiInstance != null) {
            guestProperties.setAndiId(_andiInstance.andiu());
        }
        return guestProperties;
    }

    AppProperties getAppInfo() {

        // Built again for each send request from the context, the static dates and the config.
        AppProperties appProperties = new AppProperties();
        appProperties.setBundleId(CTOUtils.getApplicationPackageName(_context));
        appProperties.setInstallDate(installDate);
        appProperties.setLibVersion(CTO_LIB_VERSION);
        // Precondition: the config app name must not be null, since lowerCaseAlphaNumeric calls
        // methods on it.
        appProperties.setBundleDisplayName(lowerCaseAlphaNumeric(_ctoConfig.getCtoAppName()));

        // The platform code depends on two checks: whether the installer package equals the fixed
        // installer string, and whether the device is a TV type, which gives four possible codes.
        if ("com.amazon.venezia".equals(CTOAnalytics.packageName)) {
            if(CTOUtils.isTVType(_context)) {
                appProperties.setPlatform("tvam");
            } else {
                appProperties.setPlatform("ama");
            }
        } else {
            if(CTOUtils.isTVType(_context)) {
                appProperties.setPlatform("tva");
            } else {
                appProperties.setPlatform("and");
            }
        }

        appProperties.setUpdateDate(updateDate);
        appProperties.setVersion(CTOUtils.getAppVersion(_context));
        return appProperties;
    }

    /**
     * The OS code and ids depend on the manufacturer and installer. Devices from the named
     * manufacturer report the ANDROID_ID; other devices installed through a known installer other
     * than the fixed one report the advertising id first and the ANDROID_ID second.
     */
    DeviceProperties getDeviceInfo() throws Exception {
        DeviceProperties deviceProperties = new DeviceProperties();
        deviceProperties.setModel(lowerCaseAlphaNumeric(CTOUtils.getDeviceModel()));
        deviceProperties.setMachine(lowerCaseAlphaNumeric(CTOUtils.getDeviceMachine()));
        deviceProperties.setUserAgent(_ctoConfig.getUserAgent());
        if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
            if (CTOUtils.isTVType(_context)) {
                deviceProperties.setOs("tvam");
            } else {
                deviceProperties.setOs("ama");
            }

            deviceProperties.setId(_ctoConfig.getDeviceId());
            deviceProperties.setIdType("an");
        } else {
            if (CTOUtils.isTVType(_context)) {
                deviceProperties.setOs("tva");
            } else {
                deviceProperties.setOs("ga");
            }
            if (CTOAnalytics.packageName != null
                    && !CTOAnalytics.packageName.equals("com.amazon.venezia")
                    && !CTOAnalytics.packageName.isEmpty()) {
                deviceProperties.setId(CTOUtils.getAdvertisingID(_context));
                // The id type is set only when an advertising id was found, so an empty id is sent
                // with no type, while the ANDROID_ID is always sent as the second id.
                if (!TextUtils.isEmpty(deviceProperties.getId())) {
                    deviceProperties.setIdType("gida");
                }
                deviceProperties.setId2(_ctoConfig.getDeviceId());
                deviceProperties.setIdType2("an");
            } else {
                deviceProperties.setId(_ctoConfig.getDeviceId());
                deviceProperties.setIdType("an");
            }
        }

        deviceProperties.setOsVersion(CTOUtils.getOSVersion());
        deviceProperties.setManufacturer(CTOUtils.getManufacture());
        deviceProperties.setCarrier(CTOUtils.getCarrierName(_context));
        // Sent as 1 or 0 rather than as a boolean.
        deviceProperties.setJailBroken(CTOUtils.isRooted() ? 1 : 0);
        if (_andiInstance != null) {
            deviceProperties.setAndiId(_andiInstance.andid());
        }
        return deviceProperties;
    }

    /**
     * Session properties are made per event in logEvent, with the id passed in and the locale,
     * country and language read at that moment.
     */
    SessionProperties getSessionInfo(String sessionId) {
        SessionProperties sessionProperties = new SessionProperties();
        sessionProperties.setId(sessionId);

        sessionProperties.setLocale(CTOUtils.getLocale(_context));
        sessionProperties.setCountry(CTOUtils.getCountryCode(_context));
        sessionProperties.setLanguageDetails(
                CTOUtils.getLanguageCode(_context));
        return sessionProperties;
    }

    /**
     * Maps the saved flex fields to their tiers by key, ignoring case; null values and unknown
     * keys are skipped, and every value is sent as its toString text, so a number 5 becomes "5".
     */
    FlexProperties getGlobalFlexFields() {
        FlexProperties flexProperties = new FlexProperties();
        for (String key : flexFields.keySet()) {
            Object value = flexFields.get(key);
            if (value != null) {
                String valString = value.toString();
                if (key.equalsIgnoreCase("t1")) {
                    flexProperties.setTier1(valString);
                } else if (key.equalsIgnoreCase("t2")) {
                    flexProperties.setTier2(valString);
                } else if (key.equalsIgnoreCase("t3")) {
                    flexProperties.setTier3(valString);
                } else if (key.equalsIgnoreCase("t4")) {
                    flexProperties.setTier4(valString);
                } else if (key.equalsIgnoreCase("t5")) {
                    flexProperties.setTier5(valString);
                } else if (key.equalsIgnoreCase("t6")) {
                    flexProperties.setTier6(valString);
                } else if (key.equalsIgnoreCase("t7")) {
                    flexProperties.setTier7(valString);
                } else if (key.equalsIgnoreCase("t8")) {
                    flexProperties.setTier8(valString);
                } else if (key.equalsIgnoreCase("m")) {
                    flexProperties.setMessage(valString);
                }
            }
        }
        return flexProperties;
    }

    /////////////////////////////////////////////////////////////////
    ///////// Managing Actions Session
    /////////////////////////////////////////////////////////////////

    /**
     * Use this method to start an action session for the given key. It is the developer's job to clear unused actionSessions.
     * <code>CTOAnalytics.sharedAnalyticsManager().startActionSessionWithKey("01234567");</code><br>
     *
     * @param sessionKey - session key being processed.
     */
    public void startActionSessionWithKey(String sessionKey) {
        // Each key gets its own UUID. A null or empty key, or a key that already exists, only logs
        // an error, so a repeated start keeps the original id.
        if(sessionKey == null || sessionKey.length() < 1){
            CTOUtils.logError("No key is provided");
        } else if (actionSessions.containsKey(sessionKey)) {
            CTOUtils.logError("Action session has already been defined for key: " + sessionKey);
        } else {
            actionSessions.put(sessionKey, CTOUtils.generateUUID());
        }
    }

    /**
     * Use this method to start an action session for the given key and subkey. It is the developer's job to clear unused actionSessions.
     * <code>CTOAnalytics.sharedAnalyticsManager().startActionSessionWithKey("01234567", "sub");</code><br>
     *
     * @param sessionKey - session key being processed.
     * @param subKey - the subkey associated with the sessionKey.
     */
    public void startActionSessionWithKey(String sessionKey, String subKey) {
        // The session is stored under "key@subkey". For example, ("01234567", "sub") is stored as
        // "01234567@sub", and that whole string must be passed to retrieve or stop it.
        if(subKey == null || subKey.length() < 1)
            CTOUtils.logError("No subkey is provided");
        else if(sessionKey == null || sessionKey.length() < 1)
            CTOUtils.logError("No key is provided");
        else
            startActionSessionWithKey(sessionKey.concat("@").concat(subKey));
    }

    /**
     * Use this method to get the session id associated with the given key. <br>
     *
     * @param sessionKey - session key being processed.
     */
    public String retrieveActionSessionWithKey(String sessionKey) {
        if(sessionKey == null || sessionKey.length() < 1) {
            CTOUtils.logError("No key is provided");
            return null;
        }

        // Returns null for a key that has no action session.
        return actionSessions.get(sessionKey);
    }

    /**
     * Use this method to terminate an action session associated with a certain session key.
     *
     * @param sessionKey - session key being processed.
     */
    public void stopActionSessionWithKey(String sessionKey) {
        // An unknown key only logs an error; other sessions are not touched.
        if(sessionKey == null || sessionKey.length() < 1)
            CTOUtils.logError("No key is provided");
        else if(actionSessions.containsKey(sessionKey))
            actionSessions.remove(sessionKey);
        else
            CTOUtils.logError("No action session found for key: " + sessionKey);
    }

    /**
     * Use this method to terminate all active action sessions.
     *
     */
    public void clearAllActionSessions() {
        actionSessions.clear();
    }


    /**
     * analyticsCanUseNetwork defaults to true and, once a delegate is set, takes the place of
     * _canUseNetwork. didSendAutomaticEvent is called only while the app manages the session.
     */
    public static abstract class CTOAnalyticsDelegate {
        public boolean analyticsCanUseNetwork() {
            return true;
        }

        public abstract void didSendAutomaticEvent(CTOAnalytics analytics, EventType type);
    }

    /**
     * True for the four lifecycle builder classes and for parsed events of start, end, foreground
     * or background type.
     */
    private boolean isCoreEvent(CTOBuilder builder){
        if(builder instanceof AppForegroundBuilder) {
            return true;
        } else if (builder instanceof AppBackgroundBuilder) {
            return true;
        } else if (builder instanceof AppStartBuilder) {
            return true;
        } else if (builder instanceof AppEndBuilder) {
            return true;
        } else if (builder instanceof BuilderParser) {
            if(BuilderParser.isSameType(builder, EventType.FOREGROUND)) {
                return true;
            } else if(BuilderParser.isSameType(builder, EventType.BACKGROUND)) {
                return true;
            } else if(BuilderParser.isSameType(builder, EventType.START)) {
                return true;
            } else if(BuilderParser.isSameType(builder, EventType.END)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Decides whether a new session is needed only when no started period is active. For example,
     * with a 1,800,000 ms expiration and the last event 2,400,000 ms ago, the old session is
     * closed and a new id is made; otherwise the id is reused. In every case the refresh time is
     * set to now.
     */
    private String getSessionId(boolean forceCreate) {
        boolean needNewSession = false;
        long timePast = System.currentTimeMillis() - _lastSessionUpdateTime;

        // determine if we need a new sid
        if(_ctoManagedSession) {
            // Expiry is checked once per started period; later events reuse the id until
            // background, end or idle renewal clears sessionStarted.
            if (!sessionStarted) {

                if (forceCreate || _sessionId == null || (timePast >= _ctoConfig.getSessionExpirationTimeInMilliSecs())) {
                    needNewSession = true;
                }

                if (needNewSession) {
                    // Get previous info and create a session end log
                    logAutoEvent(EventType.SESSION_END);
                    // Made after logAutoEvent has built the SESSION_END, so that event still names
                    // the old id.
                    _sessionId = CTOUtils.generateCustomUUID();
                    // Reset the session seq number
                    eventSeqForSession = new AtomicLong(0);
                    // set the new session start time when there is a new session id
                    _lastSessionStartTime = _lastSessionUpdateTime;

                    // By this point logAutoEvent has set the refresh time to now, so the new
                    // session's start time copied just above is now as well.
                    CTOUtils.logDebug("Created New Session with Id: " + _sessionId + " sessionSeq:"+eventSeqForSession.get()+" " + _lastSessionStartTime);

                } else {
                    CTOUtils.logDebug("Reuse session Id: " + _sessionId + " sessionSeq:"+eventSeqForSession.get()+" " + _lastSessionStartTime);
                }
                // Marks the period as started and posts the idle ping, which runs only while the
                // app is in the foreground.
                sessionStarted  = true;
                startSessionIdleTimer();
            }
        } else {
            // In an app-managed session the id is never made here; events are logged with whatever
            // id is set, even null.
            if (_sessionId == null) {
                CTOUtils.logDebug("Session is managed manually and Session is NULL");
            }
        }

        // Don't update time during built session end event
        if(!needNewSession) {
            // Skipped after a new session only because logAutoEvent has already set the same time.
            _lastSessionUpdateTime = System.currentTimeMillis();
        }

        return _sessionId;
    }

    /////////////////////////////////////////////////////////////////////////
    ////////// OFFLINE CACHE SECTION
    /////////////////////////////////////////////////////////////////////////

    /*
        Saves the built event together with its session info to the offline database,
        then sends the stored data if the config allows it.
    */
    
    private void addEventForTracking(String eventProperties, SessionProperties sessionProperties) {
        // Parses the built event JSON back into EventProperties, only to read its priority and
        // timestamp for the database row, then stores the event with its session and checks the
        // send thresholds. Only JsonParseException is caught here.
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Float.class, new JsonSerializer<Double>() {
                public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                    BigDecimal value = BigDecimal.valueOf(src);
                    return new JsonPrimitive(value);
                }
            });
            Gson gson = builder.create();
            EventProperties events = gson.fromJson(eventProperties, EventProperties.class);
            Integer priority = events.getPriority();
            Long timeStamp = events.getTimestamp();

            RecordProperties recordProperties = new RecordProperties();
            recordProperties.setEvent(events);
            recordProperties.setSession(sessionProperties);
            CTODatabaseUtil.addAnalyticsRecord(_context, recordProperties, Integer.valueOf(priority.toString()), Long.valueOf(timeStamp.toString()));

            // Runs after every stored event, so the flush timer is always running while records
            // wait.
            startSendingDataIfValidInConfig();

        } catch (JsonParseException e) {
            CTOUtils.logError("Problem adding event for tracking: Unexpected event format.");
        }
    }

    /**
     * Keeps the flush timer posted, then sends at once only if the thresholds in isValidInConfig
     * are met.
     */
    private void startSendingDataIfValidInConfig() {
        startFlushIntervalTimer(false);
        if (isValidInConfig()) {
            startSendingData(false);
        }
    }

    /**
     * All three checks must pass, so the larger of the two counts rules. For example, with
     * minBatchSize 5, flushAtEventCount 20 and 12 stored records, this returns false and the
     * records wait for the flush timer.
     */
    private boolean isValidInConfig() {
        boolean valid = true;
        // check the minimum event count
        boolean canUseNetwork = _delegate != null ? _delegate.analyticsCanUseNetwork() : _canUseNetwork;
        int logCount = CTODatabaseUtil.getAnalyticsRecordCount();
        if (!canUseNetwork) {
            valid = false;
        } else if (logCount < _ctoConfig.getMinBatchSize()) {
            valid = false;
        } else if(logCount < _ctoConfig.getFlushAtEventCount()){
            valid = false;
        }
        return valid;
    }

    /**
     * With started true the task is always posted again; with false it is posted only if none is
     * pending, so each stored event does not push the flush time later.
     */
    private void startFlushIntervalTimer(boolean started) {
        if(started || !CTOWorkThread.hasTaskInMainThread(flushIntervalTask)) {
            long flushInterval = _ctoConfig.getFlushIntervalInSeconds() * 1000;
            CTOWorkThread.executeLater(flushIntervalTask, flushInterval, true);
        }
    }

    private void stopFlushIntervalTimer() {
        CTOWorkThread.removeCallbacksFromMainThread(flushIntervalTask);
    }

    /**
     * Posted only for a library-managed session that has started while the app is in the
     * foreground.
     */
    private void startSessionIdleTimer() {
        if(_ctoManagedSession && sessionStarted && appIsForeground) {
            long sessionIdle = _ctoConfig.getSendSessionIdlePingInSeconds() * 1000;
            CTOWorkThread.executeLater(sessionIdleTask, sessionIdle, true);
        }
    }

    private void stopSessionIdleTimer() {
        if(_ctoManagedSession) {
            CTOWorkThread.removeCallbacksFromMainThread(sessionIdleTask);
        }
    }

    /**
     * Builds the request from the guest, app, device and flex properties current now, sends
     * through CTOConnectionManager, saves session state, and then either chains another send or
     * sets the flush timer.
     */
    private void startSendingData(boolean immediate) {
        if (readyForSendingDataToServer()) {
            try {
                RequestBody postRequestData = new RequestBody();
                postRequestData.setGuestProperties(getGuestInfo(_ctoConfig));
                postRequestData.setAppProperties(getAppInfo());
                postRequestData.setDeviceProperties(getDeviceInfo());
                postRequestData.setFlexProperties(getGlobalFlexFields());

                int responseCode = CTOConnectionManager
                        .startSendingData(_context, _ctoConfig, postRequestData, immediate);

                // Session id, times and both sequence numbers are saved after every attempt,
                // whatever the response, so init can restore them after a restart.
                CTODatabaseUtil.updateEventMetaProp(_context, "current_session_id", _sessionId);
                CTODatabaseUtil.updateEventMetaProp(_context, "session_curr_start_ts", String.valueOf(_lastSessionStartTime));
                CTODatabaseUtil.updateEventMetaProp(_context, "session_refresh_time", String.valueOf(_lastSessionUpdateTime));
                CTODatabaseUtil.saveLatestAppSeqNo(_context);
                CTODatabaseUtil.saveLatestSeqNo(_context, eventSeqForSession.intValue());

                // After an accepted response the thresholds are checked again, so a backlog can be
                // sent in several requests one after another.
                if(CTOConnectionManager.httpResponseAcceptable(responseCode)) {
                    CTODatabaseUtil.getAllRecordsFromDBIfAny(_context);

                    startSendingDataIfValidInConfig();
                }

                // The timer is reposted while records remain and stopped once none are left.
                if (CTODatabaseUtil.getAnalyticsRecordCount() > 0) {
                    startFlushIntervalTimer(true);
                } else {
                    stopFlushIntervalTimer();
                }
            } catch (Exception e) {
                CTOUtils.logError("error setting HEADERS: " + e.getMessage());
            } catch (Error e) {
                CTOUtils.logError("error: " + e.getMessage());
            }
        }
    }

    /**
     * ANDI readiness is the only condition; network permission and batch counts are checked by the
     * callers.
     */
    private boolean readyForSendingDataToServer() {
        boolean readyForSending = true;
        if(!andiEnabledAndReady()) {
            readyForSending = false;
        }
        return readyForSending;
    }

    /**
     * Ready when ANDI is disabled in the config, or enabled and already created.
     */
    private boolean andiEnabledAndReady() {
        boolean andiEnabledAndReady;
        if(!_ctoConfig.getEnableANDI()) {
            andiEnabledAndReady = true;
        } else {
            if (_andiInstance == null) {
                andiEnabledAndReady = false;
            } else {
                andiEnabledAndReady = true;
            }
        }
        return andiEnabledAndReady;
    }

    /**
     * Lowercases with the US locale and turns each run of whitespace and commas into one
     * underscore. For example, "My App, TV" becomes "my_app_tv".
     */
    private String lowerCaseAlphaNumeric(String val) {
        return val.toLowerCase(Locale.US).replaceAll("[\\s,]+", "_");
    }


    /**
     * A generic builder made from an event name and a value map, used for JSON events from logCTO
     * and checked by type through isSameType instead of by class.
     */
    private static class BuilderParser extends CTOBuilder {
        private BuilderParser(String eventName, Map<String, Object> input) {
            try {
                // The name is uppercased to match an EventType, so "foreground" gives FOREGROUND.
                // An unknown name throws here, before the loop, so no values are copied and only
                // an error is logged.
                this.eventType = EventType.valueOf( eventName.toUpperCase(Locale.US));
                for(String key : input.keySet()) {
                    super.putOptionalVal(key, input.get(key));
                }

                // Parsed core events get the same app-managed type marker that logCTOBuilder sets
                // on the lifecycle builder classes.
                if(this.eventType == EventType.START || this.eventType == EventType.END ||
                        this.eventType == EventType.FOREGROUND || this.eventType == EventType.BACKGROUND) {
                    super.putOptionalVal("t", CTOConstants.Value_Core_Event_App_Managed);
                }

            } catch (Exception e) {
                CTOUtils.logError("error::: " + e.getMessage());
            }

        }

        @Override public String build(BuilderHelper helper) {
            // The mat value of a media action is lowercased before building.
            if(this.eventType == EventType.MEDIA_ACTION) {
                putOptionalVal("mat", getVal("mat").toLowerCase(Locale.US));
            }
            return super.build(helper);
        }

        /**
         * False for null arguments and for any builder that is not a BuilderParser, so class-based
         * builders never match here.
         */
        private static boolean isSameType(CTOBuilder builder, EventType type) {
            if(builder == null) {
                return false;
            }

            if(type == null) {
                return false;
            }

            if(!(builder instanceof BuilderParser)) {
                return false;
            }

            return ((BuilderParser) builder).eventType == type;
        }

        /**
         * Key used to order and compare held core events: the class name, or for parsed events the
         * class name plus the event type. For example, two AppStartBuilders share a key, while
         * parsed FOREGROUND and BACKGROUND events do not.
         */
        private static String coreTypeKey(CTOBuilder builder) {
            if (builder instanceof BuilderParser) {
                return BuilderParser.class.getName() + ":" + ((BuilderParser) builder).eventType;
            }
            return builder.getClass().getName();
        }

        /**
         * Parses the JSON object into a map with a custom deserializer that keeps only primitive
         * values, then wraps it in a BuilderParser.
         */
        private static BuilderParser parseFromJson(String eventName, String jsonData) {
            Type type = new TypeToken<Map<String, Object>>() {}.getType();
            Gson gson = new GsonBuilder().registerTypeAdapter(type, new JsonDeserializer<Map<String, Object>>() {

                @Override
                public Map<String, Object> deserialize(JsonElement json, Type typeOfT,
                        JsonDeserializationContext context) throws JsonParseException {
                    Map<String, Object> data = new HashMap<>();
                    JsonObject jObject = json.getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : jObject.entrySet()) {
                        // values that are not primitives are stored as null
                        JsonElement val = entry.getValue();
                        // Strings stay strings, numbers with a decimal point become Double, other
                        // numbers Integer, or Long beyond int range, and booleans Boolean. Objects, arrays and JSON null
                        // fail the cast and are stored as null. Example: {"a":1,"b":1.0,"c":[1]}
                        // gives Integer 1, Double 1.0 and null.
                        Object value = val;

                        // Casting a non-primitive to JsonPrimitive throws, and the catch below
                        // stores it as null.
                        try {
                            if (((JsonPrimitive) value).isString()) {
                                value = val.getAsString();
                            } else if (((JsonPrimitive) value).isNumber()) {
                                if (val.getAsString().contains(".")) {
                                    value = val.getAsDouble();
                                } else {
                                    long longValue = val.getAsLong();
                                    // Checks whether the long fits in an int. For example, 42 is
                                    // stored as Integer 42, and 3000000000 does not fit and stays
                                    // a Long.
                                    if (longValue == (int) longValue) {
                                        value = (int) longValue;
                                    } else {
                                        value = longValue;
                                    }
                                }
                            } else if (((JsonPrimitive) value).isBoolean()) {
                                value = val.getAsBoolean();
                            }
                        } catch (Exception e){
                            value = null;
                        }
                        data.put(entry.getKey(), value);
                    }
                    return data;
                }

            }).create();
            Map<String, Object> value = gson.fromJson(jsonData, type);
            return new BuilderParser(eventName, value);
        }

    }

    /**
     * Posted through CTOWorkThread by startFlushIntervalTimer. It flushes only when records exist
     * and the network may be used, and it does not repost itself; startSendingData or the next
     * stored event posts it again.
     */
    private final Runnable flushIntervalTask = new Runnable() {
        public void run() {
            // Send data
            int logCount = CTODatabaseUtil.getAnalyticsRecordCount();
            boolean canSend = _delegate == null ? _canUseNetwork : _delegate.analyticsCanUseNetwork();
            boolean canStartTimer = logCount > 0 && canSend;
            if(canStartTimer) {
                flushQueue();
            }
        }
    };

    /**
     * For example, with 60 second pings and a 300 second renew time, the fifth tick with no other
     * event reaches 300 and starts a new session; earlier ticks log SESSION_IDLE pings.
     */
    private final Runnable sessionIdleTask = new Runnable() {
        public void run() {
            totalIdleInSeconds = totalIdleInSeconds + _ctoConfig.getSendSessionIdlePingInSeconds();
            if(_ctoConfig.getRenewSessionAfterIdleInSeconds() > 0
                    && totalIdleInSeconds >= _ctoConfig.getRenewSessionAfterIdleInSeconds()) {
                // idle for too long, start a new session
                sessionStarted = false;
                // Forces a new session: a SESSION_END is queued, and logging it resets the idle
                // counter, and the idle timer is posted again.
                getSessionId(true);
            } else {
                logAutoEvent(EventType.SESSION_IDLE);
            }
        }
    };

    /**
     * Passes the message to CTOWorkThread; handleMessage above acts only on the network-online
     * message.
     */
    public static void sendMessage(int what, int arg1, int arg2, Object obj) {
        CTOWorkThread.sendMessage(what, arg1, arg2, obj);
    }

    /**
     * Closes the database through CTODatabaseUtil when the singleton is finalized.
     */
    @Override protected void finalize() throws Throwable {
        CTODatabaseUtil.close(_context);
        super.finalize();
    }

    /**
     * The held entry currently being replayed by setCtoAppLifecycle, matched by identity in
     * logEvent and cleared after use.
     */
    private Map.Entry<Long, CTOBuilder> manualCoreBuilder;
    // entries holding builders of the same class, or parsed events of the same type, count as equal
    private Set<Map.Entry<Long, CTOBuilder>>
            manualCoreBuilders = new ConcurrentSkipListSet<>(new Comparator<Map.Entry>() {
        // Ordering by type key means the set holds at most one entry per event type, which is why
        // setCtoAppLifecycle sorts a copy by timestamp before replay.
        @Override public int compare(Map.Entry e1, Map.Entry e2) {
            return BuilderParser.coreTypeKey((CTOBuilder) e1.getValue())
                    .compareTo(BuilderParser.coreTypeKey((CTOBuilder) e2.getValue()));
        }
    });

    /**
     * Called on the worker thread after a queued flush attempt ends, whether or not anything was
     * sent.
     */
    public interface FlushCallback {
        void callback();
    }
}
