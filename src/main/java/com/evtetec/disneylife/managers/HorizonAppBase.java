/*
 * Acts as the Android Application object and process-wide singleton that supplies the horizonhttp
 * client, the download SDK and the DRM agent with device, session, backend and config values
 * through the interfaces it implements. onCreate runs a fixed order: crash handler, analytics,
 * fonts and logging first, then device type, then the plain and encrypted preference stores
 * wrapped in HorizonPreferences, the HTTP client, lifecycle callbacks, version migration, download
 * settings, RoboGuice injection of the AuthManager, and a background device-id call. Most identity
 * getters delegate to that injected AuthManager, and keys and URLs come from
 * BackendSelectorConstants. Config, old config and channels are cached in fields and lazily
 * rebuilt from JSON in preferences. The activity callbacks keep the latest BaseActivity, which
 * checkGeneralError uses to show update and subscription prompts.
 */
package com.evtetec.disneylife.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;
import com.cd.sdk.lib.interfaces.downloads.IDownloadCompletionListener;
import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.interfaces.drm.IPlayreadyResourceProvider;
import com.cd.sdk.lib.interfaces.utilities.IRegexURLTransformer;
import com.cd.sdk.lib.models.download.DownloadAppSettings;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.ApplicationSettings;
import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.framework.NavigationHelperBase;
import com.evtetec.disneylife.framework.SecurePreferences;
import com.evtetec.disneylife.framework.VolleySingleton;
import com.evtetec.disneylife.framework.playback.DeviceCap;
import com.evtetec.disneylife.framework.playback.DownloadInitializationFlowFactory;
import com.evtetec.disneylife.framework.playback.PlayreadyResourceProvider;
import com.evtetec.disneylife.framework.playback.SdkDownloaderFactory;
import com.evtetec.disneylife.managers.analytics.AnalyticsManager;
import com.evtetec.disneylife.managers.analytics.HorizonSwrveManager;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.utils.KeyStoreHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.LogUtils;
import com.evtetec.disneylife.utils.ThreadExceptionHandler;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.activities.BaseActivity;
import com.evtetec.horizonhttp.HorizonHttpClient;
import com.evtetec.horizonhttp.IHorizonConfig;
import com.evtetec.horizonhttp.LogHelper;
import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;
import com.evtetec.horizonhttp.datamodel.GraphQlErrorCode;
import com.evtetec.horizonhttp.datamodel.config.ConfigResponseModel;
import com.evtetec.horizonhttp.datamodel.config.OldConfig;
import com.evtetec.horizonhttp.datamodel.items.ChannelModel;
import com.evtetec.horizonhttp.datamodel.session.PaymentSessionTokenModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.swrve.sdk.config.SwrveConfig;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.logging.AndroidLogHandler;
import sdk.contentdirect.common.utilities.StorageHelper;
import sdk.contentdirect.drmdownload.downloadsources.IDownloaderFactory;
import sdk.contentdirect.drmdownload.interfaces.IDownloadInitializationFlowFactory;
import sdk.contentdirect.drmdownload.interfaces.IDownloadSdkDependencyContainer;
import sdk.contentdirect.webservice.DownloadCompletionListener;

public abstract class HorizonAppBase extends MultiDexApplication implements IHorizonConfig, Application.ActivityLifecycleCallbacks, IDownloadSdkDependencyContainer, ICDDrmAgentInitDependencyContainer {

    /**
     * Besides logging, this tag is set on every request passed to addToRequestQueue.
     */
    private static final String TAG = LogUtils.makeLogTag(HorizonAppBase.class);

    /**
     * Assigned in onCreate, so getInstance and getCurrentActivity return or dereference null
     * before the Application has been created.
     */
    private static HorizonAppBase _instance = null;

    private final String PREFS_NAME = "HORIZON_PREFS";
    /**
     * Current encrypted store; its key comes from KeyStoreHelper under this same name (see
     * getSecurePrefsKey).
     */
    private final String PREFS_SECURE_NAME = "HORIZON_PREFS_SECURE_2";
    /**
     * Earlier encrypted store; only opened in handleUpdate to copy values out, and then cleared.
     */
    private final String OLD_PREFS_SECURE_NAME = "HORIZON_PREFS_SECURE";

    /**
     * Created in onCreate before the HTTP client exists. It limits global error handling to one
     * outage check at a time until onAppBackgrounded resets it.
     */
    private OutageHelper outageHelper;
    private SharedPreferences _sharedPrefs;
    private SecurePreferences _securePrefs;
    /**
     * Wraps both _sharedPrefs and _securePrefs; the version, config, channel and migration flags
     * all go through it.
     */
    private HorizonPreferences _preferences;
    /**
     * Public deep-link state; nothing in this class reads or writes it.
     */
    public boolean doDeepLink = false;
    public Uri deepLinkData = null;
    private HorizonHttpClient _httpClient;
    /**
     * Derived once in onCreate by setDeviceType and then reported by getDeviceType as "tablet" or
     * "phone".
     */
    public boolean isTablet = false;
    /**
     * Filled by RoboGuice in onCreate. Every getter that delegates to it needs that injection to
     * have already run.
     */
    @Inject
    private AuthManager _authManager;
    private AnalyticsManager _analyticsManager;
    /**
     * In-memory copy of the config; null until setConfig runs or getConfig finds stored JSON.
     */
    private ConfigResponseModel _config;
    private OldConfig _oldConfig;
    private ArrayList<ChannelModel> _channels;
    private ChannelModel _channel;
    /**
     * Not cleared by the pause, stop or destroy callbacks. It holds the last BaseActivity that was
     * created, started or resumed.
     */
    private BaseActivity _currentActivity;
    private ForegroundManager _foreground;
    private FontManager _fontManager = new FontManager();
    /**
     * Not assigned in this class; read through getIsUpdatedPlayServices.
     */
    protected boolean _isUpdatedPlayServices = false;
    private DeviceType _deviceType = DeviceType.Unknown;
    /**
     * Filled at startup by setCsgDownloadSettings and returned to the download SDK by
     * getDownloadAppSettings.
     */
    private DownloadAppSettings _downloadAppSettings;
    /**
     * Static and built lazily by getDeviceCap, so it is shared across the process.
     */
    private static DeviceCap _deviceCap;

    /**
     * getDeviceSize only ever returns Phone or Tablet; Unknown is used only as a field default.
     */
    public enum DeviceType {
        Unknown,
        Phone,
        Tablet
    }

    /**
     * Built on first call to getDownloadCompletionListener and reused afterwards.
     */
    private IDownloadCompletionListener mDownloadCompletionListener;
    private HorizonSwrveManager _swrveManager;

    public static synchronized HorizonAppBase getInstance() {
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before anything else, so that code run during the rest of startup can reach
        // the app through getInstance.
        this._instance = this;
        outageHelper = new OutageHelper();
        // Setup exception handler
        Thread.setDefaultUncaughtExceptionHandler(new ThreadExceptionHandler());

        // Get Analytics Manager instance
        this._analyticsManager = AnalyticsManager.getInstance();

        // Set static assets for font usage
        _fontManager.setAssets(getAssets());

        // Also re-fetched lazily by getSwrveManager if it is still null.
        _swrveManager = HorizonSwrveManager.getInstance();

        // Runs once per process. A second call would add another handler to each logger and
        // duplicate every log line.
        initializeLogging();

        // Must run before the HTTP client is built, because getDeviceType reads isTablet.
        setDeviceType();

        // Initialize sharedPrefs
        this._sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Encrypted store keyed by the keystore key for the current name. It must exist before
        // HorizonPreferences is built on top of it.
        _securePrefs = new SecurePreferences(this.getApplicationContext(), PREFS_SECURE_NAME, getSecurePrefsKey(true), true, true);
        // checkVersion, handleCsgUpdate and setCsgDownloadSettings all read through this wrapper,
        // so they come after it.
        _preferences = new HorizonPreferences(_sharedPrefs, _securePrefs);

        // Create a new HttpClient instance
        this._httpClient = new HorizonHttpClient(this, this, this.getRequestQueue());

        // Setup our listener for determining the status of the application
        // as the user traverses different activities
        this.registerActivityLifecycleCallbacks(this);

        // Compare the defined version name to the stored version name.
        try {
            // If a comparison throws, the stack trace is printed and startup continues. Any
            // migration steps after the failing comparison are skipped for this launch.
            this.checkVersion();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // One-time deletion that is guarded by a persisted flag (see handleCsgUpdate).
        this.handleCsgUpdate();
        // Takes a snapshot of the wifi-only and data-prompt preferences. Later changes take effect
        // only if setCsgDownloadSettings is called again.
        this.setCsgDownloadSettings();

        // Turns off logging in the horizonhttp LogHelper, while the CD and SDK loggers above stay
        // at VERBOSE.
        LogHelper.setLogging(false);

        // Injection must come before anything that uses _authManager. The HTTP client is built
        // above but only calls back into getProduct, getApiToken and the like later, and the
        // device id thread below relies on the injected manager, so it has to start after this
        // line. No annotation processor makes RoboGuice's annotation databases in this build.
        RoboGuice.setUseAnnotationDatabases(false);
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);
        // isForeground and isBackground use this manager, so they need onCreate to have reached
        // this line.
        this._foreground = ForegroundManager.get(this);

        // Initialise the device id off the main thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The returned id is discarded here; the call is made only to run
                // AuthManager.getDeviceId off the main thread.
                HorizonAppBase.this.getDeviceId_2();
            }
        });
        thread.start();
    }

    public void ensureDIDInitialised() {
    }

    public OutageHelper getOutageHelper() {
        return outageHelper;
    }

    /**
     * true picks the key stored for the current secure file and false the key for the old one.
     * Each file therefore stays readable only with its own key.
     */
    private String getSecurePrefsKey(boolean current) {
        return KeyStoreHelper.getKey(current ? PREFS_SECURE_NAME : OLD_PREFS_SECURE_NAME, this.getApplicationContext());
    }

    /**
     * Checks the currently installed version of the app against the stored version utilizing a local method to compare.
     * If the installed version is newer, handle the update.
     */
    private void checkVersion() {
        // Compared with the hard-coded getAppVersion. For example, stored "2.32.0" against
        // "2.33.0" gives 1, so handleUpdate runs; equal or older values leave everything
        // unchanged.
        String currentStored = _preferences.getCurrentVersion();
        String newVersion = getAppVersion();

        if (Utils.compareVersionNames(newVersion, currentStored) == 1) { // Compare the version name
            handleUpdate(currentStored, newVersion);
        }
    }

    private void handleCsgUpdate() {
        // The flag is set only after the delete call returns. If the delete throws, the deletion
        // is tried again on the next launch.
        if (!_preferences.getCsgPlayReadyStoreFileDeleted()) {
            CDDrmAgent.deletePlayReadyStoreFile(getContext());
            Log.d(TAG, "Deleting play ready store file");
            _preferences.setCsgPlayReadyStoreFileDeleted();
        }
    }

    /**
     * When we detect a version update, this method fires to handle anything that is necessary.
     *
     * @param currentStored This is the version the app was previously on.
     * @param newVersion    This is the version the app just installed at.
     */
    private void handleUpdate(String currentStored, String newVersion) {
        // Stored before the migration steps below. If one of them throws, the next launch compares
        // equal versions and does not run them again.
        _preferences.setCurrentVersion(newVersion);

        // Copies the email and the first and last names from the old encrypted file into the new
        // one, clears the old file, then marks the copy done. A stored version of "0.0.0" skips
        // it.
        if (!_preferences.getUpdatedIv() && !currentStored.equals("0.0.0")) {
            //Checking if there's something there. and iv hasn't been updated
            SecurePreferences oldPreferences = new SecurePreferences(this.getApplicationContext(), OLD_PREFS_SECURE_NAME, getSecurePrefsKey(false), true, false);
            _preferences.setEmail(oldPreferences.getString("email"));
            _preferences.setUserName(oldPreferences.getString("first_name"), oldPreferences.getString("last_name"));

            oldPreferences.clear();
            _preferences.setUpdatedIv(true);
        }

        // Example: an upgrade from "1.8.5" compares as -1 against "1.9.0" and runs updatePII; an
        // upgrade from "1.9.0" itself gives 0 and skips it.
        if (Utils.compareVersionNames(currentStored, "1.9.0") == -1) { // If the upgrade is from a version before 1.9.0
            _preferences.updatePII();
        }

        // Example: an upgrade from "1.17.2" gives -1 here, so both push flags are reset to false;
        // "1.18.0" and later keep their values.
        if (Utils.compareVersionNames(currentStored, "1.18.0") == -1) {
            SharedPreferences.Editor editor = _sharedPrefs.edit();
            // user has updated from pre 1.18 version, therefore need to onboard to push notifications again
            editor.putBoolean("onboarded_push_not", false);
            editor.putBoolean("push", false);
            // apply writes the edit to disk asynchronously; the in-memory values change right
            // away.
            editor.apply();
        }
    }

    // METHODS TO EXPOSE MEMBERS

    public HorizonHttpClient getHttpClient() {
        return this._httpClient;
    }

    public HorizonPreferences getPreferences() {
        return _preferences;
    }

    public AuthManager getAuthManager() {
        return this._authManager;
    }

    public boolean getIsLandscape() {
        // Read from a resource, so the value follows the resource qualifiers that match the
        // current configuration.
        return getResources().getBoolean(R.bool.is_landscape);
    }

    private void setDeviceType() {
        this.isTablet = (this.getDeviceSize() == HorizonAppBase.DeviceType.Tablet);
    }

    // METHODS USED FOR HTTP CLIENT

    @Override
    public String getAppVersion() {
        // Hard-coded; this is the value checkVersion stores after an upgrade and the version given
        // to the HTTP client.
        return "2.33.0";
    }

    @Override
    public Context getContext() {
        return this;
    }

    public abstract String getAdvertisingId();

    @Override
    public String getDeviceApp() {
        return "Mobile App Android";
    }

    @Override
    public String getDeviceAppFullAuth() {
        return "Android App";
    }

    @Override
    public String getDeviceOS() {
        return "Android";
    }

    @Override
    public String getDeviceType() {
        if (this.isTablet) {
            return "tablet";
        }

        return "phone";
    }

    @Override
    public String getProduct() {
        // Needs the injected AuthManager, so the HTTP client must not call this before onCreate
        // has done its injection.
        return _authManager.getAvailableProduct();
    }

    @Override
    public String getDefaultProduct() {
        return "disney_life";
    }

    @Override
    public String getCountry() {
        return _authManager.getRegion();
    }

    @Override
    public String getLocale() {
        // Reads the field rather than getConfig, so a config held only in preferences and not yet
        // loaded still gives "en-gb".
        if (this._config == null) {
            return "en-gb";
        } else {
            return this._config.getLocale();

        }
    }

    @Override
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. Manufacturer "motorola" with model "motorola one" gives
        // "Motorola one"; "samsung" with "SM-G960F" gives "Samsung SM-G960F".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    @Override
    public void handleGlobalError(HorizonHttpError error) {
        // Skipped when the user has set offline mode or the device is offline, and when an outage
        // check is already running. No callback is passed.
        if (!ConnectionManager.getConnectionState().equals(ConnectionManager.ConnectionState.OFFLINE_MANUAL) && ConnectionManager.isOnline()) {
            if (!outageHelper.isOutageRunning()) {
                outageHelper.checkIfOutage(error, null);

            }
        }
    }

    /**
     * Same guards as handleGlobalError. When either guard blocks the check, this method never
     * invokes the callback.
     */
    public void handleGlobalErrorWithOutageCallback(HorizonHttpError error, OutageHelper.IOutageCallback callback) {
        if (!ConnectionManager.getConnectionState().equals(ConnectionManager.ConnectionState.OFFLINE_MANUAL) && ConnectionManager.isOnline()) {
            if (!outageHelper.isOutageRunning()) {
                outageHelper.checkIfOutage(error, callback);
            }
        }

    }


    /**
     * GraphQL error lists take priority. Plain response error codes are looked at only when there
     * is no GraphQL response or it has no errors. Error codes other than the ones listed are
     * ignored.
     */
    public void checkGeneralError(HorizonHttpError error) {
        if (error != null) {
            GraphQlBaseResponseModel errorResponse = error.getErrorResponse();
            if (errorResponse != null && errorResponse.hasErrors()) {
                GraphQlErrorCode errorCode = errorResponse.getError().getErrorCodeNumber();
                if (errorCode != null) {
                    switch (errorCode) {
                        // A rejected guest session signs the user out and restarts at the splash
                        // screen.
                        case GUEST_UNAUTHORIZED_SESSION:
                            _authManager.signOut();
                            NavigationHelperBase.navigateToSplashActivity(this.getContext());
                            break;
                        // An unauthorized API access drops the API token and restarts at the
                        // splash screen, without signing out.
                        case SECURITY_UNAUTHORIZED_API_ACCESS:
                            _authManager.invalidateApiToken();
                            NavigationHelperBase.navigateToSplashActivity(this.getContext());
                            break;
                    }
                }
            } else if (error.getResponse() != null) {
                // Both update-required codes show the same modal on the activity that was tracked
                // last.
                if ("APP_UPDATE_REQUIRED".equals(error.getResponse().getErrorCode()) || "BAD_APP_VERSION".equals(error.getResponse().getErrorCode())) {
                    try {
                        // Any exception here is logged, including one caused by no activity having
                        // been tracked yet, so error handling never throws to the caller.
                        _currentActivity.showKillSwitchModal();
                    } catch (Exception e) {
                        Log.e(TAG, "showKillSwitchModal error", e);
                    }
                } else if ("INVALID_SUBSCRIPTION".equals(error.getResponse().getErrorCode())) {
                    try {
                        _currentActivity.handleExpiredToken();
                    } catch (Exception e) {
                        Log.e(TAG, "handleExpiredToken error", e);
                    }
                }
            }
        }
    }

    public String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getTenantId() {
        return BackendSelectorConstants.getTenantId();
    }

    @Override
    public String getAccountId() {
        return BackendSelectorConstants.getAccountId();
    }

    @Override
    public String getEnvironment() {
        return BackendSelectorConstants.getBackendEnvironment().toString();
    }

    @Override
    public String getAuthHeader() {
        return BackendSelectorConstants.getAuthorizationKey();
    }

    @Override
    public String getApiKey() {
        return BackendSelectorConstants.getMosaicApiKey();
    }

    @Override
    public String getApiToken() {
        return _authManager.getApiToken();
    }

    @Override
    public String getGuestId() {
        return _authManager.getGuestId();
    }

    @Override
    public String getSessionToken() {
        return _authManager.getSessionToken();
    }

    @Override
    public String getDeviceId_2() {
        // Also called from the background thread started in onCreate.
        return _authManager.getDeviceId();
    }

    @Override
    public String getActiveProfileRole() {
        return _authManager.getActiveProfileRole();
    }

    @Override
    public String getActiveProfileRatingLevel() {
        return _authManager.getActiveProfileRatingLevel();
    }

    @Override
    public String getApiTokenUrl() {
        return BackendSelectorConstants.getApiTokenUrl();
    }

    @Override
    public String getOutageUrl() {
        return BackendSelectorConstants.getOutageUrl();
    }

    @Override
    public String getAdobeHeartBeatEventURL() {
        return BackendSelectorConstants.getAdobeHeartBeatEventRequestURL();
    }


    @Override
    public String getDevicePlatform() {
        return "android_phone";
    }

    public String getDeviceToken() {
        return "";
    }


    @Override
    public String getCsgViewingPlanId() {
        return _authManager.getCsgViewingPlanId();
    }

    @Override
    public String getCsgPricingPlanType() {
        return _authManager.getCsgPricingPlanType();
    }

    @Override
    public String getAccountType() {
        return _authManager.getAccountType();
    }

    /**
     * Null or empty input gives "". Otherwise only the first character is uppercased, e.g.
     * "xiaomi" becomes "Xiaomi" and "Google" is returned unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    // REQUEST QUEUE METHODS

    /**
     * @return The Volley Request queue.
     */
    public RequestQueue getRequestQueue() {
        // The same shared queue is passed to the HTTP client in onCreate, so requests from both
        // paths run on one queue.
        return VolleySingleton.getInstance().getRequestQueue();
    }

    /**
     * Adds the specified request to the global queue.
     *
     * @param req The HTTPRequest that needs to be queued.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // Set the TAG
        req.setTag(TAG);

        // Add the specified request to the request queue
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        return VolleySingleton.getInstance().getImageLoader();
    }

    public SharedPreferences getSharedPref() {
        return this._sharedPrefs;
    }

    /**
     * Get the cached config model from the configured locations if exists.
     * This will return NULL if the value is not yet set.
     *
     * @return The config model.
     */
    @Override
    public ConfigResponseModel getConfig() {
        // The in-memory copy wins. Otherwise the stored JSON is parsed once and cached, and null
        // is returned when nothing is stored.
        if (_config != null) {
            return _config;
        }

        String configJson = this._preferences.getConfig();
        if (configJson == null) {
            return null;
        }

        _config = ConfigResponseModel.fromJson(configJson);
        return _config;
    }

    /**
     * Sets the cached config model to the current cached location.
     *
     * @param model The config model.
     */
    @Override
    public void setConfig(ConfigResponseModel model) {
        _config = model;
        // Updates the memory copy and the stored JSON together, so a restart reloads the same
        // config. model must be non-null.
        this._preferences.setConfig(model.toJson());
    }

    /**
     * Gets the old config model. This will return null if it is not set yet.
     *
     * @return The config model for the old models.
     */
    @Override
    public OldConfig getOldConfig() {
        // Same lookup order as getConfig: memory first, then stored JSON, otherwise null.
        if (_oldConfig != null) {
            return _oldConfig;
        }

        // Get from shared preferences
        String configJson =  this._preferences.getOldConfig();
        if (configJson == null) {
            return null;
        }

        _oldConfig = OldConfig.fromJson(configJson);
        return _oldConfig;
    }

    /**
     * Sets the old config model and stores it in the preferences.
     *
     * @param config The old config model for old API calls.
     */
    @Override
    public void setOldConfig(OldConfig config) {
        _oldConfig = config;
        // config must be non-null; the cached object and the stored JSON are replaced together.
        this._preferences.setOldConfig(config.toJson());
    }

    /**
     * Gets the configured base url for old config calls.
     *
     * @param sections The sections included in the request.
     * @return The base URL for the old config calls.
     */
    @Override
    public String getOldConfigUrl(List<String> sections) {
        return BackendSelectorConstants.getOldConfigServer(sections);
    }

    /**
     * This returns the locally stored list of channels. If they are not cached at the moment, then null may be returned.
     *
     * @return List of channel model objects.
     */
    public ArrayList<ChannelModel> getChannels() {
        // Returning the cached list does not change the chosen channel. Only the first load from
        // storage (below) or setChannels resets it.
        if (_channels != null) {
            return _channels;
        }

        String channelsJson = this._preferences.getChannels();
        if (channelsJson == null) {
            return null;
        }

        // The anonymous TypeToken keeps the generic element type at runtime, so Gson builds
        // ChannelModel objects rather than generic maps.
        Gson gson = new Gson();
        _channels = gson.fromJson(channelsJson, new TypeToken<ArrayList<ChannelModel>>() {
        }.getType());

        // A null or empty parsed list leaves the chosen channel as it was; otherwise the first
        // channel becomes the chosen one.
        if (_channels != null && !_channels.isEmpty()) {
            setChosenChannel(_channels.get(0));
        }

        return _channels;
    }

    /**
     * This sets the channels for the currently configured versions of the environment.
     *
     * @param channels The channels to set.
     */
    public void setChannels(ArrayList<ChannelModel> channels) {
        // The list is stored as JSON, so getChannels can rebuild it after a restart.
        _channels = channels;

        Gson gson = new Gson();
        this._preferences.setChannels(gson.toJson(this._channels));

        // Each new non-empty list resets the chosen channel to its first element and replaces any
        // earlier choice.
        if (_channels != null && !_channels.isEmpty()) {
            setChosenChannel(_channels.get(0));
        }
    }

    public void setChosenChannel(ChannelModel channel) { this._channel = channel; }
	public ChannelModel getChosenChannel() { return this._channel;    	}
    /**
     * @return URL of the Config Server to retrieve Configuration info
     */
    @Override
    public String getConfigUrl() {
        return BackendSelectorConstants.getConfigServer();
    }

    // METHODS FOR CSG

    @Override
    public String getCsgSessionId() {
        return _authManager.getCsgSessionId();
    }

    @Override
    public String getCsgSubscriberId() {
        return _authManager.getCsgSubscriberId();
    }

    @Override
    public void updateCsgSession(String newSessionId) {
        this._authManager.processCsgSessionUpdate(newSessionId);
        // The session id is stored before CSG is reinitialised. A failure to initialise leaves the
        // new session stored and is logged.
        try {
            CsgManager.getInstance(this.getApplicationContext()).initializeCsg();
        } catch (Exception e) {
            Log.e(TAG, "initializeCsg error", e);
        }
    }

    @Override
    public void updateCsgSubscriptionStart(String newSubStart) {
        this._authManager.processCsgSubscriptionStart(newSubStart);
    }

    @Override
    public void updateCsgPricingPlanType(String newPricingPlanType) {
        this._authManager.processCsgPricingPlanType(newPricingPlanType);
    }

    @Override
    public void updateCsgViewingPlanId(String newViewingPlanId) {
        this._authManager.processCsgViewingPlanId(newViewingPlanId);
    }


    // ACTIVITY CALLBACKS

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only BaseActivity instances are tracked; other activities leave the previous value in
        // place.
        if (activity instanceof BaseActivity) {
            this._currentActivity = (BaseActivity) activity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof BaseActivity) {
            this._currentActivity = (BaseActivity) activity;
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof BaseActivity) {
            this._currentActivity = (BaseActivity) activity;
        }

    }

    /**
     * Pause, stop, save and destroy are left empty, so the tracked activity is kept after it
     * leaves the screen.
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    public BaseActivity getActivity() {
        return this._currentActivity;
    }

    public static BaseActivity getCurrentActivity() {
        // Needs onCreate to have set the instance; it returns null when no BaseActivity has been
        // tracked yet.
        return getInstance().getActivity();
    }

    public void launchUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from the Application context rather than an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(browserIntent);
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public String getCsgBookPath() {
        // StorageHelper picks the download folder using the SD-card path and the external-storage
        // flag from ApplicationSettings.
        return StorageHelper.getLocalVideoDownloadFolder(this.getApplicationContext(), ApplicationSettings.getInstance().sdCardPath, ApplicationSettings.getInstance().canDownloadToExternalStorage);
    }

    public boolean isForeground() {
        return _foreground.isForeground();
    }

    public boolean isBackground() {
        return _foreground.isBackground();
    }

    public DeviceType getDeviceSize() {
        // Logs the isTablet resource on both branches, even when the layout check below decides
        // the result.
        Log.d(TAG, "Device isTablet: " + getResources().getBoolean(R.bool.isTablet));

        // For the flavor where getBuildConfigIsAmazon is true, large or xlarge layouts count as
        // tablets and everything else as a phone. Other flavors use the isTablet resource.
        if (getBuildConfigIsAmazon()) {
            // Amazon build flavor - a large or xlarge screen layout is a tablet, anything else a phone.
            return isAmazonTablet(getContext()) ? DeviceType.Tablet : DeviceType.Phone;
        } else {
            // Other build flavors use the isTablet resource.
            return getResources().getBoolean(R.bool.isTablet) ? DeviceType.Tablet : DeviceType.Phone;
        }
    }

    public boolean getBuildConfigIsAmazon() {
        // Returns false here, so getDeviceSize takes the resource branch unless a subclass
        // overrides this.
        return false;
    }

    public int getBuildConfigMultiplaneEngineVersion() {
        return 0;
    }

    private boolean isAmazonTablet(Context context) {
        // Masks out the size bits and compares them. LARGE (3) and XLARGE (4) count as tablet;
        // SMALL (1), NORMAL (2) and UNDEFINED (0) count as phone.
        return (context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public IPlayreadyResourceProvider getPlayReadyResourceProvider() {
        return PlayreadyResourceProvider.getInstance(this);
    }

    public void setDownloadAppSettings(final DownloadAppSettings newDownloadAppSettings) {
        _downloadAppSettings = newDownloadAppSettings;
    }

    @Override
    public DownloadAppSettings getDownloadAppSettings() {
        return _downloadAppSettings;
    }

    @Override
    public IDownloadInitializationFlowFactory getDownloadInitializationFlowFactory() {
        // A new factory is returned on every call; nothing is cached.
        return new DownloadInitializationFlowFactory();
    }

    @Override
    public IDownloadCompletionListener getDownloadCompletionListener() {
        if (mDownloadCompletionListener == null) {
            // Built with this application as its argument and then reused for every later call.
            mDownloadCompletionListener = DownloadCompletionListener.getInstance(this);
        }
        return mDownloadCompletionListener;
    }

    public boolean getCanDownloadOverData() {
        // Both conditions must hold. Wifi-only off with the data prompt accepted gives true;
        // wifi-only on gives false whatever the prompt state.
        return !_preferences.getWifiOnly() && _preferences.hasContinuedMobileDataDownloadPrompt();
    }

    public void setCsgDownloadSettings() {
        // The first value is computed once here; changing the preferences later does not update
        // these settings.
        DownloadAppSettings settings = new DownloadAppSettings(this.getCanDownloadOverData(), false);
        setDownloadAppSettings(settings);
    }

    public void initializeLogging() {
        // Stops records from also reaching the parent logger's handlers, so each line is sent to
        // Android logging once, through the handler added next.
        CDLog.getLogger().setUseParentHandlers(false);
        CDLog.getLogger().addHandler(AndroidLogHandler.makeHandler());
        CDLog.setLogLevel(android.util.Log.VERBOSE);

        SdkLog.getLogger().setUseParentHandlers(false);
        SdkLog.getLogger().addHandler(AndroidLogHandler.makeHandler());
        SdkLog.setLogLevel(android.util.Log.VERBOSE);
    }

    public static DeviceCap getDeviceCap() {
        // Computed on first use and kept for the rest of the process.
        if (_deviceCap == null) {
            _deviceCap = DeviceCap.getDeviceCap();
        }
        return _deviceCap;
    }

    public int getStatusBarHeight() {
        int result;
        // getIdentifier returns 0 when the platform has no such dimension, which gives a height of
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        } else {
            result = 0;
        }
        return result;
    }

    public void setupStatusBarView(Activity activity) {
        // Only API 22 (LOLLIPOP_MR1) and below get the coloured view; newer versions return
        // without changes.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }

        View view = new View(activity);
        // The view is as tall as the status bar and is placed at the top of the decor view, behind
        // the status bar area.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        params.gravity = Gravity.TOP;
        view.setLayoutParams(params);
        view.setBackgroundColor(getResources().getColor(R.color.status_bar_color));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view);
    }

    public AnalyticsManager getAnalyticsManager() { return this._analyticsManager; }
    public HorizonSwrveManager getSwrveManager() {
        if (_swrveManager == null) {
            _swrveManager = HorizonSwrveManager.getInstance();
        }
        return _swrveManager;
    }
    public abstract SwrveConfig getSwrveConfig();
    public FontManager getFontManager() { return _fontManager; }
    public boolean getIsUpdatedPlayServices() { return _isUpdatedPlayServices; }
    /**
     * Requires a config in memory or in preferences, because getConfig is dereferenced directly;
     * getChromecastAppId is the only getter here that checks for null.
     */
    public String getSystemId() { return getConfig().getCsg().getSystemId();}
    public String getChannelDistributionId() { return getConfig().getCsg().getChannelId();}
    public String getChromecastAppId() {
        ConfigResponseModel configResponseModel = getConfig();
        if (configResponseModel == null) {
            // Without any config, the default id from BackendSelectorConstants is used.
            return BackendSelectorConstants.getDefaultChromecastAppId();
        } else {
            return configResponseModel.getData().getChromecastAppId();
        }
    }

    public void updateFromPaymentSessionTokenResponse(PaymentSessionTokenModel response) {
        //update CSG stuff from response
        this.updateCsgSession(response.getPaymentSessionToken());
        this.updateCsgSubscriptionStart(response.getSubscriptionStart());
        this.updateCsgPricingPlanType(response.getPricingPlanType());
        this.updateCsgViewingPlanId(response.getViewingPlanId());
    }

    @Override
    public IDownloaderFactory getDownloaderFactory(){
        // A new factory is returned on every call.
        return new SdkDownloaderFactory();
    }


    public void onAppBackgrounded(){
        // Clears the outage state, so after the app comes back an error can start a new outage
        // check.
        outageHelper.resetOutageStatus();
    }
    public void onOnline(){
        _analyticsManager.onOnline();
    }

    @Override
    public IRegexURLTransformer getRegexURLTransformer() {
        // Returns null here; nothing in this class sets a transformer.
        return null;
    }
}
