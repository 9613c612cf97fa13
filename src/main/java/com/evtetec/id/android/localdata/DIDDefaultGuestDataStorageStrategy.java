/*
 * Keeps session values in a preferences store opened through EncryptedSharedPreferences under the
 * name did_local_data, storing each incoming JSON key as "did.session." plus that key. setData and
 * getData walk the keys of a DIDLocalData JSON object. On write, the client-specific guest key
 * goes through setGuestData, which also updates the DIDGuest singleton, and the password key goes
 * through fingerprint encryption. On read, the client-specific trust-state key resolves to the
 * later of its stored time and the token's high-trust time. The clear methods remove entries and
 * reset DIDGuest, and one lazily created instance shares a single preferences handle.
 */
package com.evtetec.id.android.localdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.VisibleForTesting;

import com.evtetec.id.android.DIDGuest;
import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDUtils;
import com.evtetec.id.android.annotation.DIDTrace;
import com.evtetec.id.android.fingerprint.DIDFingerprintSupport;
import com.evtetec.id.android.processor.DIDInternalElement;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The default implementation of {@link DIDGuestDataStorageStrategy}.  It stores local data
 * using encrypted shared preferences.
 */
@DIDInternalElement
public class DIDDefaultGuestDataStorageStrategy implements DIDGuestDataStorageStrategy {

    /**
     * Prepended to every key written or read, so "username" is stored as "did.session.username".
     */
    @VisibleForTesting
    static final String PREF_PREFIX = "did.session.";
    public static final String USERNAME_KEY = "username";
    public static final String PASSWORD_KEY = "password";
    @VisibleForTesting
    static final String DID_LOCAL_DATA_PREF = "did_local_data";
    private static final String TRUST_STATE_DATA_KEY = "ts";
    /**
     * Opened once in the constructor and reused by every method, so all callers of the singleton
     * share this handle.
     */
    private final SharedPreferences sharedPreferences;

    private static final String TAG = DIDDefaultGuestDataStorageStrategy.class.getSimpleName();

    private static DIDDefaultGuestDataStorageStrategy instance = null;

    /**
     * Creates a new instance.
     *
     * @param context a {@link Context}
     */
    private DIDDefaultGuestDataStorageStrategy(Context context) {
        sharedPreferences = EncryptedSharedPreferences.getSharedPreferences(context, DID_LOCAL_DATA_PREF);
    }

    /**
     * Get the {@link DIDDefaultGuestDataStorageStrategy} singleton instance
     *
     * @param context a {@link Context}
     * @return an instance of {@link DIDDefaultGuestDataStorageStrategy} with a private constructor
     */
    @DIDInternalElement
    public static DIDDefaultGuestDataStorageStrategy getInstance(Context context) {
        // Only the context from the first call opens the store; later calls return the same
        // instance whatever context they pass.
        if (instance == null) {
            instance = new DIDDefaultGuestDataStorageStrategy(context);
        }
        return instance;
    }

    @Override
    @DIDTrace
    @DIDInternalElement
    public void setData(Context context, DIDLocalData data) {
        DIDLogger.d(TAG, "setData() called.");
        JSONObject jsonData = data.getData();
        // Null or empty data leaves the store untouched and creates no editor.
        if (!DIDUtils.isNullOrEmpty(jsonData)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Iterator<String> keys = jsonData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // The guest key is not written through this editor: setGuestData opens and
                    // applies its own editor and also pushes the parsed value into DIDGuest.
                    if (key.equals(getGuestDataKey())) {
                        setGuestData(jsonData.getString(key));
                    } else if (!jsonData.isNull(key)) {
                        String value = jsonData.getString(key);
                        if (key.equals(PASSWORD_KEY)) {
                            // Yields null when fingerprint support is unavailable, and the null
                            // check below then skips the write, leaving any previously stored
                            // password in place.
                            value = encryptWithFingerprint(context, value);
                        }
                        if (value != null) {
                            editor.putString(PREF_PREFIX + key, value);
                        }
                    } else {
                        // A JSON null deletes the stored entry rather than storing text.
                        editor.remove(PREF_PREFIX + key);
                    }
                } catch (JSONException e) {
                    DIDLogger.logException(TAG, e);
                }
            }
            // Applies every put and remove for this call together; a key that threw JSONException
            // was logged and skipped without stopping the other keys.
            editor.apply();
        }
    }

    @Override
    @DIDInternalElement
    public DIDLocalData getData(DIDLocalData data) {
        DIDLogger.d(TAG, "getData() called.");
        JSONObject jsonData = data.getData();
        if (!DIDUtils.isNullOrEmpty(jsonData)) {
            Iterator<String> keys = jsonData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The stored ISO-8601 string is converted to Unix time and compared with the
                // token's high trust, and the larger is returned in ISO-8601 form. For example, if
                // the stored value converts to 100 and getHighTrust returns 250, the key is set to
                // the ISO-8601 form of 250.
                if (key.equals(getTrustStateDataKey())) {
                    final long savedTS = DIDUtils.toUnixTime(sharedPreferences.getString(PREF_PREFIX + key, ""));
                    final long highTS = DIDGuest.getInstance().getTokenInternal().getHighTrust();
                    final String currentTS = DIDUtils.toISO8601Time(Math.max(savedTS, highTS));
                    data.setData(key, currentTS);
                } else  {
                    // A key with nothing stored comes back as the empty string, not null.
                    data.setData(key, sharedPreferences.getString(PREF_PREFIX + key, ""));
                }
            }
        }
        // The same object passed in is filled in place and returned.
        return data;
    }

    @Override
    @DIDInternalElement
    public void clearData(DIDLocalData data) {
        DIDLogger.d(TAG, "clearData() called.");
        JSONObject jsonData = data.getData();
        if (!DIDUtils.isNullOrEmpty(jsonData)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Iterator<String> keys = jsonData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                editor.remove(PREF_PREFIX + key);
                // Clearing the guest key also resets DIDGuest with update(null), so the in-memory
                // guest matches the emptied store.
                if (key.equals(getGuestDataKey())) {
                    try {
                        DIDGuest.getInstance().update(null);
                    } catch (DIDGuest.GuestException e) {
                        DIDLogger.logException(TAG, e);
                    }
                }
            }
            editor.apply();
        }
    }

    /**
     * Encrypts the given text using fingerprint support, if available.
     *
     * @param context context
     * @param value password
     * @return the encryption result, or null if fingerprint support is not available
     */
    private String encryptWithFingerprint(Context context, String value) {
        String rv = null;

        DIDFingerprintSupport didFingerprintSupport = null;
        // Fingerprint support is only requested on API level 23 (M) and above; on older devices
        // this method returns null.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            didFingerprintSupport = DIDFingerprintSupport.get(context);
        }

        if (didFingerprintSupport != null) {
            rv = didFingerprintSupport.encryptAfterAuthenticate(value);
        } else {
            DIDLogger.e(TAG, "Unable to encrypt and store password.  Fingerprint support not available.");
        }

        return rv;
    }

    private String getGuestDataKey() {
        // Built from the current client id, so after the client id changes, guest data stored
        // under the old id is no longer read or written here.
        return DIDSessionConfig.getClientId() + ".guest";
    }

    private String getTrustStateDataKey() {
        return DIDSessionConfig.getClientId() + "." + TRUST_STATE_DATA_KEY;
    }

    @Override
    @DIDInternalElement
    public void clearSessionData() {
        final Map<String, ?> all = sharedPreferences.getAll();
        // When the store is empty, nothing is removed and DIDGuest is not reset.
        if(!all.isEmpty()) {
            final String clientId = DIDSessionConfig.getClientId();
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            for(final String key : all.keySet()){
                // Only entries that belong to the current client id are removed
                if(key.contains(clientId)){
                    // contains matches the client id anywhere in the key, so the guest and
                    // trust-state entries are removed along with any other key that holds that
                    // text.
                    editor.remove(key);
                }
            }

            editor.apply();

            try {
                DIDGuest.getInstance().update(null);
            } catch (DIDGuest.GuestException e) {
                DIDLogger.logException(TAG, e);
            }
        }
    }

    @Override
    @DIDInternalElement
    public JSONObject getGuestData() {
        // Returns null when nothing is stored, when the stored text is empty, or when it fails to
        // parse.
        String guestStr = sharedPreferences.getString(PREF_PREFIX + getGuestDataKey(), null);
        JSONObject json = null;
        if (!DIDUtils.isNullOrEmpty(guestStr)) {
            try {
                json = new JSONObject(guestStr);
            } catch (JSONException e) {
                DIDLogger.logException(TAG, e);
            }
        }
        return json;
    }

    @Override
    @DIDTrace
    @DIDInternalElement
    public void setGuestData(String guest) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null or empty guest only removes the entry and does not touch DIDGuest.
        if (DIDUtils.isNullOrEmpty(guest)) {
            editor.remove(PREF_PREFIX + getGuestDataKey());
        } else {
            JSONObject guestJson = null;
            try {
                guestJson = new JSONObject(guest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                DIDGuest.getInstance().update(guestJson, true);
            } catch (DIDGuest.GuestException e) {
                e.printStackTrace();
            }
            // Stores DIDGuest's JSON after the update, not the raw input string. If parsing
            // failed, update received null, and whatever getGuestJSON then returns is what gets
            // stored.
            editor.putString(PREF_PREFIX + getGuestDataKey(), DIDGuest.getInstance().getGuestJSON().toString());
        }
        editor.apply();
    }

    @Override
    @DIDInternalElement
    public void clearDataAndLogout() {
        // Delegates wholly to clearSessionData, so it removes the same client-id entries and
        // resets DIDGuest the same way.
        clearSessionData();
    }

    @Override
    @DIDInternalElement
    public void removeAccountCache() {
        // no-op
    }
}
