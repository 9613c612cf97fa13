/*
 * Implements the agent on top of a native core that create initialises before any instance exists.
 * Each configuration change goes through applyConfiguration into static fields of DRMUtilities and
 * a new ConnectionOpener. That HTTP state is shared by the whole process, so the agent configured
 * last wins. Licence acquisition picks a handler, takes the URL and challenge from the content,
 * and runs the handler either inline or on a new thread. HDMI plug events set a volatile flag,
 * which isOutputBlocked combines with the chosen HDMIControl. Downloads are tracked by id in the
 * inner DownloadManagerImpl.
 */
package com.obmelia.drmagent.v2.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.obmelia.drmagent.v2.AbstractDRMCallbackListener;
import com.obmelia.drmagent.v2.AcquireLicenseRequest;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler;
import com.obmelia.drmagent.v2.DRMPurgeOption;
import com.obmelia.drmagent.v2.DRMRights;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.HDMIControl;
import com.obmelia.drmagent.v2.DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest;
import com.obmelia.drmagent.v2.download.DownloadManager;
import com.obmelia.drmagent.v2.internal.http.ConnectionOpener;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.utils.Utils;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The agent: opens contents, runs licence acquisitions through their handlers, keeps the HDMI
 * rule and the download manager. It exists only once the native core accepted the runtime
 * activation data (see create).
 */
public class DRMAgentImpl implements DRMAgent {

    private static final String LOG_TAG = "DRMAgentImpl";
    /**
     * The name of the SharedPreferences file that stores "deviceId". It is package-visible, so
     * other classes in this package can open the same file.
     */
    static final String PREFERENCES = "obmeLiaSharedPref";

    /**
     * Always the application context (see the constructor). It is used for the files directory,
     * the preferences and the content resolver.
     */
    private final Context context;
    /**
     * Starts as a default configuration so the constructor's applyConfiguration has something to
     * read. setDRMAgentConfiguration replaces it as a whole.
     */
    private DRMAgentConfiguration configuration = new DRMAgentConfiguration();
    /**
     * Copy-on-write lets notifyError loop over the listeners while other threads add or remove
     * them. Duplicates are kept out by addDRMCallbackListener.
     */
    private final List<AbstractDRMCallbackListener> callbackListeners = new CopyOnWriteArrayList<AbstractDRMCallbackListener>();
    private final DownloadManagerImpl downloadManager = new DownloadManagerImpl();
    private HDMIControl hdmiControl = HDMIControl.DEFAULT;
    /**
     * Written by the broadcast receiver and read by isOutputBlocked, possibly on another thread.
     * volatile makes the write visible there.
     */
    private volatile boolean hdmiConnected;
    /**
     * Non-null only while registered. Both the add and remove methods that touch it are
     * synchronized.
     */
    private BroadcastReceiver hdmiReceiver;
    private final boolean initialized;

    /**
     * Checks the creation request and hands the runtime activation data to the native core; the
     * agent is made only when the core accepts it.
     */
    public static DRMAgent create(DRMAgentInstanceCreationRequest request) {
        // All of these checks run before the native core is touched.
        Utils.DEFENSE("request", request);
        Utils.DEFENSE("context", request.getContext());
        Utils.VALIDATE_RAD(request.getRuntimeActivationData());
        Utils.VALIDATE_PKI(request.getPKIInformation());
        Utils.VALIDATE_MEDIA_PLAYER(request.getMediaPlayer());
        DRMAgentLogger.setLogLevel(request.getDRMLogLevel());
        // Only the number of PKI entries is passed, not the entries themselves.
        int code = DRMAgentNativeBridge.initialize(request.getRuntimeActivationData(), request.getPKIInformation().size());
        // Any non-zero code counts as failure. NativeDrmErrorCode maps it to the DRMError carried
        // by the exception.
        if (code != 0) {
            throw new DRMAgentException("Agent initialization failed", NativeDrmErrorCode.toDrmError(code));
        }
        return new DRMAgentImpl(request.getContext(), true);
    }

    DRMAgentImpl(Context context, boolean initialized) {
        this.context = context.getApplicationContext();
        this.initialized = initialized;
        // Pushes the default configuration into the shared HTTP state, so requests are set up even
        // before setDRMAgentConfiguration is ever called.
        applyConfiguration();
    }

    @Override
    public DRMAgentConfiguration getDRMAgentConfiguration() {
        return configuration;
    }

    @Override
    public void setDRMAgentConfiguration(DRMAgentConfiguration configuration) {
        Utils.DEFENSE("configuration", configuration);
        // The media player is validated only when this property is present, and before the
        // assignment below. If the check throws, the previous configuration stays in effect.
        Object player = configuration.getDeviceProperties().get("general.selected-media-player");
        if (player != null) {
            Utils.VALIDATE_MEDIA_PLAYER(player.toString());
        }
        this.configuration = configuration;
        applyConfiguration();
    }

    /** Hands the configuration to the agent's HTTP layer. */
    private void applyConfiguration() {
        // A new opener on each call. The user agent is set only when one is configured, so
        // otherwise the opener keeps its own default.
        ConnectionOpener opener = new ConnectionOpener();
        opener.connectionHelper = configuration.getHttpConnectionHelper();
        opener.connectTimeout = configuration.getHttpConnectionTimeout();
        opener.readTimeout = configuration.getHttpConnectionDataTimeout();
        if (configuration.getUserAgent() != null) {
            opener.userAgent = configuration.getUserAgent();
        }
        // These are static fields, so every agent in the process shares them and the last
        // applyConfiguration call decides their values.
        DRMUtilities.configuration = configuration;
        DRMUtilities.httpHelper = configuration.getHttpConnectionHelper();
        DRMUtilities.configStore = opener;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public DRMContent getDRMContent(URI contentUri, DRMContentFormat format, DRMScheme scheme) {
        Utils.DEFENSE("contentUri", contentUri);
        Utils.DEFENSE("format", format);
        Utils.DEFENSE("scheme", scheme);
        return new DRMContentImpl(this, contentUri, format, scheme);
    }

    /**
     * Sends the content's challenge to its licence server through the request's handler (or the
     * configured one). Synchronous unless the request asks otherwise; true when the content then
     * holds valid rights.
     */
    @Override
    public boolean acquireLicense(AcquireLicenseRequest request) {
        Utils.DEFENSE("request", request);
        // The content must be a DRMContentImpl, otherwise the cast throws ClassCastException. A
        // null content passes the cast and is caught by the check on the next line.
        final DRMContentImpl content = (DRMContentImpl) request.getDRMContent();
        Utils.DEFENSE("content", content);
        if (!content.isProtected()) {
            throw new DRMAgentException("Content is not protected", DRMError.INVALID_STATE);
        }
        // A handler on the request takes precedence over the one in the configuration.
        final DRMLicenseAcquisitionHandler handler = request.getDRMLicenseAcquisitionHandler() != null
                ? request.getDRMLicenseAcquisitionHandler() : configuration.getDRMLicenseAcquisitionHandler();
        if (handler == null) {
            throw new DRMAgentException("No licence acquisition handler", DRMError.CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE);
        }
        // Set before retrieveChallenge runs below, so the content already holds the custom data
        // when its challenge is built.
        if (request.getCustomData() != null) {
            content.setCustomData(request.getCustomData());
        }
        final URL licenseUrl = content.getLicenseAcquisitionURL();
        if (licenseUrl == null) {
            throw new DRMAgentException("Content names no licence server", DRMError.DRM_INVALID_HEADER);
        }
        // Retrieved on the caller's thread even in async mode, so a failure here reaches the
        // caller as an exception.
        final byte[] challenge = content.retrieveChallenge();
        Runnable acquisition = new Runnable() {
            @Override
            public void run() {
                handler.acquireLicense(content, licenseUrl, challenge);
            }
        };
        // In async mode the method returns false at once. The licence outcome is not known at that
        // point.
        if (request.isUseAsync()) {
            new Thread(acquisition, "LicenseAcquisition").start();
            return false;
        }
        acquisition.run();
        // In sync mode the handler has finished by now, and only VALID gives true. For example, a
        // handler that installs a licence yields VALID and returns true, while RIGHTS_ON_DEMAND
        // returns false.
        return content.getDRMRights().getDRMRightsType() == DRMRights.DRMRightsType.VALID;
    }

    /** Installs a licence server's answer for the content; throws when the store refuses it. */
    public void installLicense(DRMContent content, byte[] response) {
        // The response is matched to the content by its key id. The cast has the same requirement
        // as in acquireLicense: the content must be a DRMContentImpl.
        int code = DRMAgentNativeBridge.processLicenseResponse(((DRMContentImpl) content).getKeyId(), response);
        if (code != 0) {
            throw new DRMAgentException("Licence could not be installed", NativeDrmErrorCode.toDrmError(code));
        }
    }

    /** The device counts as secure when no su binary is found on the usual paths. */
    @Override
    public SecureDeviceCheckResult performSecureDeviceCheck(Context context) {
        boolean found = false;
        for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            // Using |= means every path is checked. If only /sbin/su exists, found becomes true
            // and the device is reported as not secure.
            found |= new File(path).exists();
        }
        final boolean secure = !found;
        return new SecureDeviceCheckResult() {
            @Override
            public boolean isSecureDevice() {
                return secure;
            }
        };
    }

    /** Removes the download cache and every downloaded content with it. */
    @Override
    public void cleanup(DRMPurgeOption option) {
        // Whatever the option, the whole cache directory returned by getContentCachePath is
        // deleted.
        File cache = new File(getContentCachePath());
        deleteTree(cache);
        DRMAgentLogger.i(LOG_TAG, "Cleanup " + option + " of " + cache);
    }

    /**
     * Deletes depth-first: children go before their parent. The children's results are ignored,
     * but one that cannot be deleted makes the parent's delete fail, so the method returns false.
     * listFiles returns null for plain files, which ends the recursion.
     */
    static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // A path that does not exist counts as success.
        return !file.exists() || file.delete();
    }

    String getContentCachePath() {
        String path = configuration.getContentCachePath();
        // The configured path is used unless it is null or empty. Otherwise the cache lives in a
        // "drmcache" folder inside the app's files directory.
        return path != null && !path.isEmpty() ? path : new File(context.getFilesDir(), "drmcache").getPath();
    }

    /** A stable id for this device: derived from the Android id and kept in the agent's preferences. */
    @Override
    public UUID getPlayReadyDeviceID() {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The first call derives the id and stores it. Later calls read the stored value, so the
        // id stays the same even if the Android id changes.
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An MD5-based name UUID (type 3). A null Android id becomes the text "null" through
            // String.valueOf, so hashing still works.
            id = UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8)).toString();
            prefs.edit().putString("deviceId", id).apply();
        }
        return UUID.fromString(id);
    }

    @Override
    public synchronized void addHDMIBroadcastReceiver(Context context) {
        // Registers at most once. A second call is a no-op until removeHDMIBroadcastReceiver
        // clears the field.
        if (hdmiReceiver == null) {
            hdmiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // A missing "state" extra reads as unplugged (false).
                    hdmiConnected = intent.getBooleanExtra("state", false);
                }
            };
            // Registered on the application context. The passed context is used only to reach it,
            // so unregistering with any context from the same app reaches the same one.
            context.getApplicationContext().registerReceiver(hdmiReceiver, new IntentFilter("android.intent.action.HDMI_PLUGGED"));
        }
    }

    @Override
    public synchronized void removeHDMIBroadcastReceiver(Context context) {
        if (hdmiReceiver != null) {
            context.getApplicationContext().unregisterReceiver(hdmiReceiver);
            // Cleared so that a later add call can register again.
            hdmiReceiver = null;
        }
    }

    @Override
    public void setHDMIControl(HDMIControl hdmiControl) {
        // No null check here. A null value never equals BLOCK_PLAYBACK, so it never blocks
        // playback.
        this.hdmiControl = hdmiControl;
    }

    /** Playback of a protected content is blocked while an HDMI display is attached and the rule says so. */
    boolean isOutputBlocked() {
        // Playback is blocked only when both conditions hold. For example, a connected display
        // with BLOCK_PLAYBACK blocks, while DEFAULT or ALLOW_PLAYBACK does not.
        return hdmiConnected && hdmiControl == HDMIControl.BLOCK_PLAYBACK;
    }

    @Override
    public void addDRMCallbackListener(AbstractDRMCallbackListener listener) {
        // Null listeners are ignored. A listener already present (by equals) is not added again.
        if (listener != null && !callbackListeners.contains(listener)) {
            callbackListeners.add(listener);
        }
    }

    @Override
    public void removeDRMCallbackListener(AbstractDRMCallbackListener listener) {
        // Removing a listener that is not registered does nothing.
        callbackListeners.remove(listener);
    }

    /**
     * Listeners are called in the order they were added. If one throws, the listeners after it are
     * not called.
     */
    void notifyError(DRMError error, URI uri) {
        for (AbstractDRMCallbackListener listener : callbackListeners) {
            listener.errorReceived(error, uri);
        }
    }

    @Override
    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /** Runs the download-and-play job of each content on its own thread. */
    private final class DownloadManagerImpl implements DownloadManager {

        /**
         * Maps each download id to its content so cancelDownload can find it. The map is safe to
         * use from several threads.
         */
        private final Map<UUID, DRMContentImpl> downloads = new ConcurrentHashMap<UUID, DRMContentImpl>();

        @Override
        public UUID download(DRMContent drmContent) {
            DRMContentImpl content = (DRMContentImpl) drmContent;
            // The id comes from the content itself. Null means download-and-play was not enabled
            // on that content.
            UUID id = content.getDownloadAndPlayIdentifier();
            if (id == null) {
                throw new DRMAgentException("Download-and-play is not enabled on the content", DRMError.INVALID_STATE);
            }
            // put replaces any earlier entry under the same id.
            downloads.put(id, content);
            content.startDownload();
            return id;
        }

        @Override
        public void cancelDownload(UUID downloadId) {
            // Removed before cancelling, so a second cancel of the same id finds nothing and
            // throws.
            DRMContentImpl content = downloads.remove(downloadId);
            if (content == null) {
                throw new NullPointerException("No download " + downloadId);
            }
            content.cancelDownload();
        }
    }

    /** The handler content-level callers get when they pass none. */
    DRMLicenseAcquisitionHandler getDefaultLicenseHandler() {
        // Read from the configuration at call time, so it reflects the latest
        // setDRMAgentConfiguration. It may be null.
        return configuration.getDRMLicenseAcquisitionHandler();
    }
}
