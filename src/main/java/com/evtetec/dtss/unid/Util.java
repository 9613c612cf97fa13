/*
 * Static helpers for an identity SDK's view of the device and host app. They read the advertising
 * ID, app label, locale codes, network type, TV mode and a stored version string, hash strings to
 * SHA-256 hex, and format HTTP-style dates. getAdvertisingId depends on isGooglePlayAvailable,
 * which caches a positive Play Services check in a process-wide flag, so later calls skip the
 * query and no longer need a context. Several helpers answer a null context or empty input with
 * null, false or a placeholder instead of throwing. isGooglePlayAvailable (until cached),
 * getNetworkConnectionType, isTV, isFireTV and getOneIdSdkVersion need a non-null context.
 */
package com.evtetec.dtss.unid;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

final class Util {

    /**
     * Preferences file name and key read together by getOneIdSdkVersion.
     */
    private static final String SHARED_PREF_ONEID_VERSION_FIELD_NAME =
        "oneIdSdkVersion";
    private static final String SHARED_PREF_ONEID_VERSION_FILE_NAME =
        "oneid_unid";
    private static final String HASH_ALGORITHM = "SHA-256";
    private static final String TAG = "Util";
    /**
     * Process-wide cache of a SUCCESS result. It is only ever set to true and never reset, so one
     * positive check lasts for the life of the process and later calls need no context. Other
     * results are not cached and are queried again on every call.
     */
    private static AtomicBoolean IS_GOOGLE_PLAY_AVAILABLE = new AtomicBoolean(false);

    /**
     * Returns the version number of the current library
     * @return Non-null version String
     */
    public static String getLibVersionName()
    {
        // Joins a fixed base version and build number with a hyphen.
        return "2.0.11-" + Integer.toString(4);
    }

    public static AdvertisingIdClient.Info getAdvertisingId(final Context context)
    {
        AdvertisingIdClient.Info info;
        // The null check keeps isGooglePlayAvailable from throwing on a null context. When Play
        // Services is not reported usable, no ID lookup is attempted and null is returned.
        if (context != null && isGooglePlayAvailable(context))
        {
            try
            {
                info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            }
            catch (GooglePlayServicesNotAvailableException
                | GooglePlayServicesRepairableException
                | IOException e)
            {
                // All three checked failures are logged and mapped to null, so callers need only a
                // null check.
                Log.w(TAG, "Failed to get advertising ID", e);
                info = null;
            }
        }
        else
        {
            info = null;
        }

        return info;
    }

    /**
     * Removes all whitespace from the given String
     * @param input The input String to trimAll
     * @return The trimmed String or null if input is null
     */
    public static String trimAll(final String input)
    {
        String result;
        // TextUtils.isEmpty also covers null, so both null and "" are returned unchanged.
        // Otherwise every whitespace run is removed, e.g. "a b\tc\n" becomes "abc".
        if (input != null && !TextUtils.isEmpty(input))
        {
            result = input.replaceAll("\\s+", "");
        }
        else
        {
            result = input;
        }
        return result;
    }

    public static String getCallingAppName(Context context)
    {
        String appDisplayName = null;
        ApplicationInfo hostAppInfo;
        if (context != null)
        {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            try
            {
                hostAppInfo = packageManager.getApplicationInfo(
                        packageName,
                        0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                hostAppInfo = null;
                Log.w(TAG, "Unable to get application name from package manager: " +
                        e.getMessage());
            }
            // A package that cannot be found yields "(unknown)" rather than null; null is returned
            // only for a null context.
            appDisplayName = hostAppInfo == null ? "(unknown)" :
                    (String) packageManager.getApplicationLabel(hostAppInfo);
        }
        return appDisplayName;
    }

    public static String getLanguageCountry()
    {
        final Locale locale = Locale.getDefault();
        // Uses three-letter ISO codes, so the US English locale gives "eng-USA", and a locale with
        // no country gives a trailing hyphen such as "eng-".
        return locale.getISO3Language() + "-" + locale.getISO3Country();
    }

    public static String getDateRFC1123()
    {
        final Calendar calendar = Calendar.getInstance();
        // RFC 1123 layout in GMT with US day and month names, independent of the device locale. A
        // new formatter per call means no SimpleDateFormat instance is shared between threads.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Hashes a String using the HASH_ALGORITHM
     * @param input The String to hash
     * @return The hashed input String or null if input is null or an error occurs
     * during hashing
     */
    public static String sha256(final String input)
    {
        final String result;

        // Null and empty input both return null, the same value returned when hashing fails.
        if (TextUtils.isEmpty(input))
        {
            result = null;
        }
        else
        {
            String hashString;
            try
            {
                final MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
                final byte[] hashedInputBytes = digest.digest(
                        input.getBytes("UTF-8"));
                final StringBuffer sb = new StringBuffer();
                for (int i = 0; i < hashedInputBytes.length; i++)
                {
                    // Masking with 0xff turns a negative byte such as -1 into 255 ("ff").
                    // Single-digit values get a leading zero, so 0x0a gives "0a", and a successful
                    // result is 64 lowercase hex characters.
                    String hexChar = Integer.toHexString(hashedInputBytes[i] & 0xff);
                    if (hexChar.length() == 1)
                    {
                        sb.append('0');
                    }
                    sb.append(hexChar);
                }
                hashString = sb.toString();
            }
            catch (final NoSuchAlgorithmException | UnsupportedEncodingException e)
            {
                hashString = null;
                Log.w(TAG, "Unable to hash fingerprint for algorithm: " + HASH_ALGORITHM);
            }
            result = hashString;
        }
        return result;
    }

    public static boolean hasPermission(final Context context,
                                        final String permission)
    {
        final boolean result;
        // A null context or empty permission name returns false without asking the system.
        // checkCallingOrSelfPermission counts the permission as granted if either the current IPC
        // caller or this app holds it.
        if (context == null || TextUtils.isEmpty(permission))
        {
            result = false;
        }
        else
        {
            result =  context.checkCallingOrSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    /**
     * Determines if Google Play or Google Play Services is present and operational on the
     * device
     * @param context Android context used to query Google Play Services; required unless
     * availability was already confirmed
     * @return True if Google Play and Google Play Services are operational, false otherwise
     */
    public static boolean isGooglePlayAvailable(final Context context)
    {
        // Fast path: once SUCCESS has been cached, neither the context nor Play Services is
        // consulted.
        if (IS_GOOGLE_PLAY_AVAILABLE.get())
        {
            return true;
        }

        if (context == null)
        {
            throw new NullPointerException("Android context required to determine " +
                "GooglePlay available");
        }

        // SUCCESS and SERVICE_VERSION_UPDATE_REQUIRED both count as available, but only SUCCESS is
        // cached, so the update-required case is queried again next time. Invalid, missing,
        // updating and unrecognized codes return false.
        final int connectionResult = GoogleApiAvailability.getInstance().
                isGooglePlayServicesAvailable(context);
        switch (connectionResult)
        {
            case ConnectionResult.SUCCESS:
                Log.v(TAG, "Google Play Services is available");
                IS_GOOGLE_PLAY_AVAILABLE.set(true);
                return true;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Log.v(TAG, "Google Play Services needs to be updated");
                return true;
            case ConnectionResult.SERVICE_INVALID:
                Log.e(TAG, "Google Play Services invalid - not authentic");
                return false;
            case ConnectionResult.SERVICE_MISSING:
                Log.w(TAG, "Google Play Services is missing - needs to be installed");
                return false;
            case ConnectionResult.SERVICE_UPDATING:
                Log.w(TAG, "Google Play Services is updating - needs to complete");
                return false;
            default:
                Log.e(TAG, "Unrecognized ConnectionResult code: " + connectionResult);
                return false;
        }
    }

    public static String getUNIDInstallID(final Context context)
    {
        // Builds a new UnauthenticatedIdPrefs on each call and returns its install ID.
        return new UnauthenticatedIdPrefs(context).getInstallID();
    }

    public static boolean compareIgnoreCase(final String s1, final String s2)
    {
        // Two nulls compare equal. One null and one non-null compare unequal, since
        // equalsIgnoreCase(null) returns false.
        if (s1 == null)
        {
            return s2 == null;
        }
        else
        {
            return s1.equalsIgnoreCase(s2);
        }
    }

    public static String getNetworkConnectionType(Context applicationContext)
    {
        // Returns "none" when there is no connectivity manager or no active network. Otherwise it
        // returns the lowercased type name, with " (connecting)" or " (disconnected)" appended
        // unless fully connected: a connected "WIFI" gives "wifi", and a connecting mobile link
        // gives "mobile (connecting)".
        String connectionType = "none";
        String typeName;

        // Get the connection manager
        ConnectivityManager connManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connManager != null) {
            // Get the active network
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

            if (networkInfo != null) {

                typeName = networkInfo.getTypeName();

                if (typeName == null)
                {
                    typeName = "unknown";
                } else {
                    typeName = typeName.toLowerCase();
                }

                connectionType =  typeName;
                // The empty branch leaves a fully connected type name without a suffix. The order
                // matters because isConnectedOrConnecting is also true when already connected.
                if(networkInfo.isConnected()) {
                } else if(networkInfo.isConnectedOrConnecting()) {
                    connectionType += " (connecting)";

                } else {
                    connectionType += " (disconnected)";
                }
            }
        }

        return connectionType;
    }

    static boolean isTV(Context context)
    {
        // True only when the system UI mode type is television; a null UiModeManager gives false.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null &&
                uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    static boolean isFireTV(Context context)
    {
        final PackageManager pm = context.getPackageManager();
        // Checks a vendor-specific system feature flag through the package manager; context must
        // be non-null.
        return pm.hasSystemFeature("amazon.hardware.fire_tv");
    }

    static String getOneIdSdkVersion(Context context)
    {
        // Reads the version string from a private preferences file and returns null if the key was
        // never written.
        SharedPreferences prefs =
            context.getSharedPreferences(
                SHARED_PREF_ONEID_VERSION_FILE_NAME, Context.MODE_PRIVATE
            );

        String str = null;
        if (prefs != null)
        {
            str = prefs.getString(SHARED_PREF_ONEID_VERSION_FIELD_NAME, null);
        }

        return str;
    }
}
