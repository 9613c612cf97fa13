package com.evtetec.data.analytics.util;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.WebView;

import com.evtetec.data.analytics.common.CTOConstants;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class contains utilities useful to the android implementation of
 * CTOAnalytics objects.
 */
public class CTOUtils {
    private static final String TAG = "CTOAnalytics";

    private static int CC_SHA256_DIGEST_LENGTH = 256/8;

    private static String advertID;       // GoogleId/Advertising ID

    /**
     * debugEnabled boolean 
     */
    private static boolean _debugEnabled;

    /**
     * Enables debugging. 
    */
    public static void enableDebugging() {
        _debugEnabled = true;
        logDebug("DEBUG mode enable");
    }

    /**
     * disable debugging 
    */
    public static void disableDebugging() {
        logDebug("DEBUG mode disabled");
        _debugEnabled = false;
    }

    /**
     * Log an error message.
     *
     * @param error String in message - TAG: error
     */
    public static void logError(String error) {
        try {
            if (error != null) Log.e(CTOUtils.TAG, error);
        } catch (OutOfMemoryError e) {
            logError("OutOfMemoryError sending events to server");
        }
    }

    /**
     * Log a debug message. Only logged while debugging is enabled.
     *
     * @param text in message - TAG: text
     */
    public static void logDebug(String text) {
        try {
            if (_debugEnabled && text != null)
                Log.d(CTOUtils.TAG, CTOUtils.TAG + ":" + text);
        } catch (OutOfMemoryError e) {
            logError("OutOfMemoryError sending events to server");
        }
    }

    /**
     * Log a warning message.
     *
     * @param text in message - TAG: text
     */
    public static void logWarning(String text) {
        try {
            Log.w(CTOUtils.TAG, CTOUtils.TAG + ":" + text);
        } catch (OutOfMemoryError e) {
            logError("OutOfMemoryError sending events to server");
        }
    }


    /**
     *
     * @param context Application context
     * @return app version
     */
    public static String getAppVersion(Context context){
        return getApplicationVersionName(context);
    }

    /**
     *
     * @param context Application context
     * @return app id
     */
    public static String getAppID(Context context){
        String androidAppID = getApplicationPackageName(context) + "_" +getApplicationVersionName(context);
        return CTOUtils.computeMd5Digest(androidAppID);
    }

    /**
     * Get the model of the android device (TV or SmartTV)
     *
     * @return String
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Get the machine of the android device
     *
     * @return String
     */
    public static String getDeviceMachine() {
        return Build.DEVICE + " " + Build.HARDWARE ;
    }

    /**
     * Get the machine of the android device manufacture
     *
     * @return String
     */
    public static String getManufacture() {
        return Build.MANUFACTURER;
    }

    /**
     * Get the boolean value if its TV or not
     *
     * @param context Application context
     * @return boolean
     */
    public static boolean isTVType(Context context){
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION){
            return true;
        }
        return false;
    }

    /**
     * Get the user agent string of the android device
     *
     * @param context Application context
     * @return String
     */
    public static String getUserAgentString(Context context){
        WebView webView = new WebView(context);
        return webView.getSettings().getUserAgentString();
    }

    /**
     * Get the locale code of the android device
     *
     * @param context Application context
     * @return String
     */
    public static String getLocale(Context context){
        Locale current = context.getResources().getConfiguration().locale;
        String locale = current.getLanguage();
        Integer index = locale.indexOf("-");
        if(index > 0){
            locale = locale.substring(0, index);
        }
        return locale +"_"+current.getCountry();
    }

    /**
     * Get the current OS version running on android device
     *
     * @return String
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Get the current Screen Width
     *
     * @param context Application context
     * @return Integer
     */
    public static int getScreenWidth(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Get the current Screen Height
     *
     * @param context Application context
     * @return Integer
     */
    public static int getScreenHeight(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Get the screen orientation
     *
     * @param context Application context
     * @return String
     */
    public static String getScreenOrientation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        String screenOrientation = "portrait";
        if(display.getRotation()==Surface.ROTATION_90|| display.getRotation()==Surface.ROTATION_270)
            screenOrientation = "landscape";
        else
            screenOrientation = "portrait";
        return screenOrientation;
    }

    /**
     * Generate and returns the phone model
     *
     * @return String
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * Get app version name
     *
     * @param context application context
     * @return application version name
     */
    private static String getApplicationVersionName(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo != null ? pInfo.versionName : "";
    }

    /**
     * Get the application package name
     *
     * @param context Application context
     * @return String, application package name
     */
    public static String getApplicationPackageName(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo != null ? pInfo.packageName : "";
    }

    /**
     * Get the application name
     *
     * @param context Application context
     * @return String, the app name
     */
    public static String getApplicationName(Context context) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }

    /**
     * Gets install date for app
     *
     * @param context Application context
     * @return long, application install date
     *
     */
    public static long getFirstInstallDate(Context context){
        long epoch = 0;
        try{
            epoch = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        }catch (Exception e){
            // ignored, 0 is returned
        }
        return epoch;
    }

    /**
     * Gets last app update date
     *
     * @param context Application context
     * @return long, last application update date
     *
     */
    public static long getLastUpdateDate(Context context){
        long epoch = 0;
        try{
            epoch = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        }catch (Exception e){
            // ignored, 0 is returned
        }
        return epoch;
    }

    /**
     * Generates and returns uniq generated string
     *
     * @return String
     */
    public static String generateCustomUUID(){
        return CTOUtils.generateUUID() + "";
    }

    /**
     * Get device carrier name
     *
     * @param context Application context
     * @return String
     */
    public static String getCarrierName(Context context){
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    /**
     * Get device country name
     *
     * @return String
     */
    public static String getCountry(){
        return java.util.Locale.getDefault().getDisplayCountry();
    }

    /**
     * Get device country code
     *
     * @param context Application context
     * @return String
     */
    public static String getCountryCode(Context context){
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Get device language name
     *
     * @return String
     */
    public static String getLanguage(){
        return java.util.Locale.getDefault().getDisplayLanguage();
    }

    /**
     * Get device code language name
     *
     * @param context Application context
     * @return String
     */
    public static String getLanguageCode(Context context){
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Get google service id or Advertising Id
     *
     * @param c Application context
     * @return String
     */
    public static String getAdvertisingID(final Context c) {
        logDebug("getAdvertisingID() invoked");
        int googlePlayStore = GooglePlayServicesUtil.isGooglePlayServicesAvailable(c);
        if(googlePlayStore!= ConnectionResult.SUCCESS){
            logWarning("Google Play Services Unavailable");
        }
        if (TextUtils.isEmpty(advertID)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        advertID = AdvertisingIdClient.getAdvertisingIdInfo(c).getId();
                        logDebug("getAdvertisingID() : the advertising id is " + advertID);
                    } catch (IOException e){
                        logWarning("CTOAnalytics.getAdvertisingID() : encountered IOException");
                    } catch (GooglePlayServicesRepairableException e) {
                        logWarning("CTOAnalytics.getAdvertisingID() : encountered GooglePlayServicesRepairableException");
                    } catch (GooglePlayServicesNotAvailableException e) {
                        logWarning("CTOAnalytics.getAdvertisingID() : encountered GooglePlayServicesNotAvailableException");
                    } catch (Exception e){
                        logWarning("CTOAnalytics.getAdvertisingID() : Error in getting GoogleId "+ e.getMessage());
                    }
                }
            }).start();
        }
        return advertID;
    }

    private static Integer connectivityStatus = null;
    /**
     * Update connectivity status
     *
     * @param context Application context
     */
    public static void updateConnectivityStatus(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                connectivityStatus = -1;
                if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    connectivityStatus = 3;
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    connectivityStatus = 2;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    connectivityStatus = 1;
                }
            } else {
                connectivityStatus = 0;
            }
        } catch (Exception ee) {
            connectivityStatus = -1;
        }

        CTOUtils.logDebug("Update Internet Connectivity Status To :" + connectivityStatus);
    }


    /**
     * Get Internet connection status from dev
     *
     * @param context Application context
     * @return int
     */
    public static int getInternetStatus(Context context) {
        if (connectivityStatus == null) {
            updateConnectivityStatus(context);
        }
        return connectivityStatus;
    }

    /**
     * Generates at runtime(no store) and returned uuid
     * @return unique id
     */
    public static String generateUUID(){
        return UUID.randomUUID().toString();
    }

    /**
     * Generates md5 digest
     * @param text String
     * @return String
     */
    public static String computeMd5Digest(String text) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("");
            digest.update(text.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * isRooted - Is device Rooted or not
     * @return true if the binary was found in one of the known paths
     */
    public static boolean isRooted(){
        return findBinary("");
    }

    /**
     * findBinary - Checks the usual binary folders for the given binary.
     * @param binaryName name of binary
     * @return boolean value
     */
    private static boolean findBinary(String binaryName) {
        boolean found = false;
        String[] places = { "/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/" };
        for (String where : places) {
            File path = new File(where + binaryName);
            if(path.exists()){
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Parse config plist file from the  CTO plist file
     * @param context Application Context
     * @param namedReadStream stream to read, or null to read the asset file
     * @return Map String,String
     */
    public static Map<String, String> parseConfigPlistFile(Context context, InputStream namedReadStream) {
        Map<String, String> myConfigDict = new HashMap<>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            boolean _iskeyFound = false, _isValueFound = false;
            String keyname = null, keyvalue = null;
            try {
                if (namedReadStream == null) {
                    InputStream asset = context.getAssets().open("CTOAnalyticsConfig.plist");
                    parser.setInput(asset, null);
                }else{
                    parser.setInput(namedReadStream, null);
                }
            } catch (IOException e) {
                logError("File open error:" +
                ((namedReadStream == null)?"CTOAnalyticsConfig.plist not found in asset":"") +
                        "::: " + e.getMessage());
            }
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String eltName = parser.getName(), eText = parser.getText();

                switch (eventType) {

                    case XmlPullParser.START_TAG:

                        if ("key".equalsIgnoreCase(eltName)) {
                            _iskeyFound = true;
                        } else if ("string".equalsIgnoreCase(eltName) || "integer".equalsIgnoreCase(eltName) || "real".equalsIgnoreCase(eltName) ) {
                            _isValueFound = true;
                        } else if("true".equalsIgnoreCase(eltName)) {
                            keyvalue = Boolean.TRUE.toString();
                        } else if("false".equalsIgnoreCase(eltName)) {
                            keyvalue = Boolean.FALSE.toString();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        if (_iskeyFound) {
                            keyname = eText;
                            _iskeyFound = false;
                        } else if (_isValueFound) {
                            keyvalue = eText;
                            _isValueFound = false;
                        }
                        break;

                    case XmlPullParser.END_TAG:

                        if  (keyname != null && keyvalue != null) {
                            myConfigDict.put(keyname, keyvalue);
                            logDebug("plist key:" + keyname + " value:" + keyvalue);
                            keyname = null;
                            keyvalue = null;
                        }
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            logError("Error reading and parsing Config File. " + e.getMessage());
        }

        return myConfigDict;
    }


    /**
     * Encodes stepsOfObfuscation with Secret string
     * @param key String
     */
    public static void showStepsOfObfuscationWithSecret(String key, Class classname) {
        logDebug("#########################################################################");

        Integer keyLen = key.length();
        logDebug("ORIG LEN: " + keyLen);

        // Secret class
        String secret = classname.getSimpleName();
        logDebug("ORIGINAL: " + key);
        logDebug("HASHED  : " + secret);

        // step 1. calculate sha
        String sha = sha256StringFromString(secret, keyLen);
        logDebug("SHA XOR : " + sha);

        //
        // step 2. convert both strings to BYTE ARRAYS
        //
        try {
            // create byte arrays of the orig and secret
            Integer len = keyLen;
            byte[] origBytes = key.getBytes("UTF-8");
            byte[] origB = new byte[len];
            for (Integer i=0; i < len; i++) {
                origB[i] = origBytes[i];
            }

            Integer secLen = sha.length();
            byte[] secBytes = sha.getBytes("UTF-8");
            byte[] secB = new byte[secLen];
            for (Integer i=0; i < secLen; i++) {
                secB[i] = secBytes[i];
            }

            // calc the xor
            byte[] outB = new byte[keyLen];
            for (Integer i=0; i < keyLen; i++) {
                outB[i] = (byte)(origB[i] ^ secB[i]);
            }

            // display the out
            StringBuilder strOut = new StringBuilder();
            for (Integer i=0; i < keyLen; i++) {
                strOut.append(String.format("", outB[i]));
                if (i < keyLen-1)
                    strOut.append(",");
            }
            logDebug("OBFUSCAT: { "+ strOut + "");

            // lets try to get the original back
            byte[] restB = new byte[keyLen];
            StringBuilder strOut2 = new StringBuilder();
            for (Integer i=0; i < keyLen; i++) {
                restB[i] = (byte)(outB[i] ^ secB[i]);
                strOut2.append(String.format("", restB[i]));
            }
            logDebug("RECONSTI: " + strOut2.toString());

            // try 2.
            logDebug("verified: " + valueFrom256XORString(outB, keyLen, classname));

        } catch (UnsupportedEncodingException e) {
            // ?? encoding not supported... should not get here
        }

        logDebug("***************************************************************************");
    }


    /**
     * Generate SHA256 String from a string
     * @param secret
     * @return
     */
    public static String sha256StringFromString(String secret) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            byte[] shaX = md.digest(secret.getBytes("UTF-8"));

            // convert the results to hex
            StringBuilder strOut = new StringBuilder(2 * CC_SHA256_DIGEST_LENGTH);
            for (int i=0; i < CC_SHA256_DIGEST_LENGTH; i++) {
                strOut.append(String.format("", shaX[i]));
            }
            return strOut.toString();
        }
        catch (NoSuchAlgorithmException nsae) {
            // ignore
        }
        catch (UnsupportedEncodingException uee) {
            // ignore
        }
        return "";
    }


    /**
     * Generates a 256xor String with string and length
     * @param secret String
     * @param len Ingeter
     * @return String
     *
     */
    public static String sha256StringFromString(String secret, Integer len) {
        return stringByPaddingToLength(len, sha256StringFromString(secret), 0);
    }

    /**
     * Generate valueFrom256XORString with orig,length and secret class
     * @param orig byte[]
     * @param len Integer
     * @param classname Class
     * @return String
     *
     */
    public static String valueFrom256XORString(byte[] orig, Integer len, Class classname) {
        String secret = sha256StringFromString(classname.getSimpleName(), len);
        try {
            byte[] secB = secret.getBytes("UTF-8");

            byte[] restB = new byte[len];
            StringBuilder strOut2 = new StringBuilder();
            for (Integer i=0; i < len; i++) {
                restB[i] = (byte)(orig[i] ^ secB[i]);
                strOut2.append(String.format("", restB[i]));
            }
            return strOut2.toString();
        } catch (UnsupportedEncodingException e) {
            // second exception.. ouch
        }
        return "";
    }

    private static String stringByPaddingToLength(Integer len, String str, Integer offset)
    {
        StringBuilder strOut = new StringBuilder();

        String subStr = str.substring(offset,str.length());
        boolean first = true;
        if (len > str.length()) {
            while (len > str.length()) {
                if (first) {
                    strOut.append(subStr);
                    len -= subStr.length();
                    first = false;
                } else {
                    strOut.append(str);
                    len -= str.length();
                }
            }
            strOut.append(str.substring(0, str.length()));
        }
        else {
            strOut.append(str.substring(offset, len));
        }
        return strOut.toString();
    }

    /**
     * hasLowMemory - Checks if device memory is low
     * @return true if at most 20 percent of the maximum heap is left unallocated
     */
    public static  boolean hasLowMemory(){
        long maxMemory = Runtime.getRuntime().maxMemory();
        float percentAvail = 1.0f - ((float) Runtime.getRuntime().totalMemory() / (float) maxMemory);
        return 100 * percentAvail <= CTOConstants.LOW_MEMORY_THRESHOLD_PERCENT;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Free up space in Memory
     */
    public static void freeMemory(){
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Get the Device OS name
     *
     * @return String
     */
    public static String getPlatform() {
        return "ANDROID";
    }
}
