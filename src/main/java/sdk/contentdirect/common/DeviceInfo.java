/*
 * Gathers device facts for the SDK: a lazily created singleton caches the screen-size class from
 * its Context and derives the phone or tablet type from it, while static helpers read the OS,
 * model, carrier, display and locale. getMetrics bundles the static values into a URL-encoded JSON
 * string.
 */
package sdk.contentdirect.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cd.sdk.lib.models.enums.Enums;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Created once by getInstance; later calls reuse the first Context given, whatever Context
     * they pass.
     */
    private static DeviceInfo instance;
    protected final static String TAG = CDLog.makeLogTag(DeviceInfo.class
			.getSimpleName());

    
    public static DeviceInfo getInstance(Context pContext) {
        if (instance == null) {
            instance = new DeviceInfo(pContext);
        }
        return instance;
    }

    private Context context;
    private Integer deviceSize;

    /**
     * Small screens map to 1000 and large or extra-large ones to 1001.
     */
    public int getPhysicalDeviceTypeCode(){
	if (getDeviceSize() == Configuration.SCREENLAYOUT_SIZE_SMALL)
	    return 1000;
	else
	    return 1001;
    }
    
    public int getDeviceSize() {
        // Computed on the first call and cached in deviceSize, so later configuration changes are
        // not seen.
        if (deviceSize == null) {
	    Configuration configuration = this.context.getResources().getConfiguration();
	    // screenLayout packs several bit fields, so the size bits are masked out before comparing.
	    if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
	        deviceSize = Configuration.SCREENLAYOUT_SIZE_XLARGE;
	    } else if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
	        deviceSize = Configuration.SCREENLAYOUT_SIZE_LARGE;
	    } else {
	        // every layout below large is treated as a small (phone) screen
	        deviceSize = Configuration.SCREENLAYOUT_SIZE_SMALL;
	    }
         }
        return deviceSize.intValue();
    }
    
    public int getDeviceType(){
    	
    	// Same size test as getPhysicalDeviceTypeCode: small means phone, anything else tablet.
    	if (this.getDeviceSize() == Configuration.SCREENLAYOUT_SIZE_SMALL)
    		return Enums.DeviceType.ANDROID_PHONE.getValue();
    	else
    		return Enums.DeviceType.ANDROID_TABLET.getValue();
    }


    private DeviceInfo(Context pContext) {
        this.context = pContext;
    }

    public static String getOSVersion() {
	return Build.VERSION.RELEASE;
    }

    public static String getDevice() {
	return Build.MODEL;
    }

    public String getAndroidDeviceId() {
        // Reads ANDROID_ID through the application context's content resolver.
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOS() {
	return "Android";
    }

    public static String getResolution(Context pContext) {
        WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        // Pixel counts come from the default display's current metrics, so a 1080 by 1920 screen
        // reports "1080x1920".
        display.getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        return  width + "x" + height;
    }

    // Returns LDPI | MDPI |HDPI |  TVDPI | XHDPI | XXHDPI from a context
    public static String getDensity(Context pContext) {
        int density = pContext.getResources().getDisplayMetrics().densityDpi;
        String densityStr;
        switch(density)
        {
        case DisplayMetrics.DENSITY_LOW:
                densityStr = "LDPI";
                break;
        case DisplayMetrics.DENSITY_MEDIUM:
                densityStr = "MDPI";
                break;
        case DisplayMetrics.DENSITY_HIGH:
                densityStr = "HDPI";
                break;
        case DisplayMetrics.DENSITY_TV:
        	densityStr = "TVDPI";
        	break;
        case DisplayMetrics.DENSITY_XHIGH:
                densityStr = "XHDPI";
                break;
        case DisplayMetrics.DENSITY_XXHIGH:
        	densityStr = "XXHDPI";
            break;	 

        // Densities without a case here, such as DENSITY_XXXHIGH or intermediate values, yield an
        // empty string.
        default:
                densityStr = "";
        }

        return densityStr;
    }

    public static String getCarrier(Context pContext) {
        String carrierName = "";
        try {
            TelephonyManager manager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
            carrierName = manager.getNetworkOperatorName();
        } catch (NullPointerException e) {
        	SdkLog.getLogger().log(Level.SEVERE, "No carrier found ", e);
        }

        return carrierName;
    }

    public static String getLocale() {
        Locale loc = Locale.getDefault();
        // Joins language and country with "_", e.g. "en_US"; a locale with no country ends in "_".
        return loc.getLanguage() + "_" + loc.getCountry();
    }

    public static String appVersion(Context pContext) {
        PackageInfo pInfo = null;
        String retVal = "1.0";
        try {
            pInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
            // Falls back to "1.0" only when the package cannot be found; versionName itself may be
            // null.
            retVal = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return retVal;
    }

    public static String getMetrics(Context pContext) {
        JSONObject metrics = new JSONObject();
        try {
            metrics.put("_device", getDevice());
            metrics.put("_os", getOS());
            metrics.put("_os_version", getOSVersion());
            metrics.put("_carrier", getCarrier(pContext));
            metrics.put("_resolution", getResolution(pContext));
            metrics.put("_density", getDensity(pContext));
            metrics.put("_locale", getLocale());
            metrics.put("_app_version", appVersion(pContext));
        } catch (JSONException e) {
        	SdkLog.getLogger().log(Level.SEVERE, "", e);
        }
        String encodedString;
        try {
            // The whole JSON text is URL-encoded as UTF-8, so braces, quotes and colons become
            // percent escapes such as %7B for "{"; if the encoding were unavailable the raw JSON
            // is returned.
            encodedString = URLEncoder.encode(metrics.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedString = metrics.toString();    
        }

        return encodedString;
    }
    
    public static boolean isTablet(Context pcontext){
    	
    	// Goes through the singleton, so the first Context ever passed to getInstance decides the
    	// answer.
    	return DeviceInfo.getInstance(pcontext).getDeviceType() == Enums.DeviceType.ANDROID_TABLET.getValue();
    }

}
