/*
 * Holds SDK version numbers computed once at class load, plus small helpers for file sizes, device
 * nicknames, duration conversion and "#"-delimited list encoding. Versions come first from the
 * branchToBuild environment variable, and an sdk.properties resource on the classpath overrides
 * them when it exists.
 */
package sdk.contentdirect.common;

import android.os.Build;

import java.io.InputStream;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;

public class CommonUtils {
	public static final String LOG_TAG = CommonUtils.class.getSimpleName();
	public static final int SDK_VERSION_INT;
	public static final String SDK_VERSION;
	public static final int CORESDK_VERSION_INT;
	
	public static final String IS_PROTECTED = "isProtected";
	public static final String IS_STREAMING = "isStreaming";
	public static final String CONTENT_FINISHED = "contentFinished";
	public static final String START_FROM = "startFrom";
	public static final String CUSTOM_URL = "CUSTOM_URL";
	
	public static enum CDViewContentType {	
		ContentItem,
		Preview,
		RelatedMedia;
	}
	  
	static {
		String local_sdk_version;
		String cdApiVersion;
		int local_sdk_version_int = 0;
		int coresdk_version_int;
		
		// Dots are stripped before parsing, so "3.2.1" yields 321 for both integer versions; a
		// non-numeric value throws here, outside the try below, and class loading fails.
		if (System.getenv("branchToBuild") != null) {
			local_sdk_version = System.getenv("branchToBuild").toString();
			cdApiVersion = local_sdk_version.replaceAll("\\.", "");
			local_sdk_version_int = Integer.parseInt(cdApiVersion);
			coresdk_version_int = Integer.parseInt(cdApiVersion);
		}
		else {
			local_sdk_version = "0";
			coresdk_version_int = 0;
		}
		
		InputStream propertiesFileStream = null;
		try {
			Properties properties = new Properties();
			propertiesFileStream = CommonUtils.class.getResourceAsStream("/sdk.properties");
			// A missing resource leaves the environment-derived values in place; a load or parse
			// failure is logged and keeps whatever was assigned before it failed.
			if (propertiesFileStream != null) {
				properties.load(propertiesFileStream);
				local_sdk_version =  properties.getProperty("sdk.version");
				cdApiVersion = properties.getProperty("coresdk.version");

				local_sdk_version_int = Integer.parseInt(local_sdk_version.replaceAll("\\.", ""));
				coresdk_version_int = Integer.parseInt(cdApiVersion.replaceAll("\\.", ""));
			}
		} catch (Exception e) {
			SdkLog.logPreInit(Level.SEVERE, "", "", e);
		} finally {
			if (propertiesFileStream != null) {
				try {
					propertiesFileStream.close();
				} catch (Exception e) {
					SdkLog.logPreInit(Level.SEVERE, "", "", e);
				}
			}
		}
		SDK_VERSION = local_sdk_version;
		SDK_VERSION_INT = local_sdk_version_int;
		CORESDK_VERSION_INT = coresdk_version_int;
		SdkLog.logPreInit(Level.FINEST, LOG_TAG, "CoreSDK_Version_int: " + CommonUtils.CORESDK_VERSION_INT);
	}
	
	public static String readableFileSize(long size) {
		if(size <= 0) return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// digitGroups is the whole power of 1024 at or below size: 1536 gives a log ratio of about
		// 1.06, so group 1 and "1.5 KB".
		int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
		}

	public static String getDeviceNickname() {
		String nickName = "";
		Date date = new Date(System.currentTimeMillis());  
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	    String dateFormatted = formatter.format(date);
	    // Joins the device model with the current local time at one-second resolution, so two
	    // calls within the same second give the same name.
	    nickName = Build.MODEL + "-" + dateFormatted;
		return nickName;
	}
	
	public static String convertRunLengthToMinutes(String runLength) {
		if (runLength == null)
			return null;
		
		try {
			double seconds = 0;
			int hours = 0;
			int minutes = 0;
			StringBuilder curBuilder = new StringBuilder();
			// Expects an ISO-8601-style duration: "PT1H30M15S" becomes "1H30M15S", digits collect
			// until H or M, the S is skipped, and the trailing "15" becomes seconds, giving 5415
			// s, 90.25 min, returned as "90".
			runLength = runLength.replace("PT", "");
			for (int i = 0; i < runLength.length(); i++) {
				if (runLength.charAt(i) == 'H' || runLength.charAt(i) == 'h') {
					// Hours and minutes must be whole numbers; "1.5H" or a bare "H" throws here
					// and the method returns null.
					hours = Integer.parseInt(curBuilder.toString());
					curBuilder = new StringBuilder();
				}
				else if (runLength.charAt(i) == 'M' || runLength.charAt(i) == 'm') {
					minutes = Integer.parseInt(curBuilder.toString());
					curBuilder = new StringBuilder();
				}
				else if (Character.isDigit(runLength.charAt(i)) || runLength.charAt(i) == '.') {
					curBuilder.append(runLength.charAt(i));
				}
			}
			if (curBuilder.length() > 0)
				seconds = Double.parseDouble(curBuilder.toString());
	
			double c = (hours * 60.0 * 60.0) + (minutes * 60.0) + seconds;
			c = c / 60.0;
			
			return Long.valueOf(Math.round(c)).toString();
			
		} catch (Exception ex) {
			SdkLog.getLogger().log(Level.WARNING, "Failed to convertRunLengthToMinutes:" + runLength);
			return null;
		}
	}
	
	/**
	 * Matching uses equals through contains; with no ts arguments the result is false.
	 */
	public static <T> boolean itemWithinList(List<T> items, T ... ts) {
		for (T t : ts) {
			if (items.contains(t))
				return true;
		}
		return false;
	}
	
	public static String changeIntListToString(List<Integer> listInt) {
		String str = new String();
		Iterator<Integer> iterator = listInt.iterator();
		while (iterator.hasNext()) {
			// Every value gets a trailing "#", so [1, 2] becomes "1#2#", which changeToIntList
			// reads back.
			str += Integer.toString(iterator.next().intValue());
			str += ("#");
		}
		return str;
	}	
	  
	public static List<Integer> changeToIntList(String s) {
		List<Integer> list = new ArrayList<Integer>();
		// StringTokenizer skips empty tokens, so a trailing or doubled "#" adds nothing; a
		// non-numeric token throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(s, "#");
		while (st.hasMoreElements()) {
			list.add(Integer.parseInt(st.nextToken()));
		}
		return list; 
	}
	
	public static String changeStringListToDelimitedString(List<String> listStrings) {
		String str = new String();
		int i=0;
		for (String item : listStrings) {
			// Separators go only between items, so ["a", "b"] gives "a#b" and an empty list gives
			// "".
			if (i == 0) {
				str += (item);
			}
			else {
				str += ("#");
				str += (item);
			}
			i++;
		}
		return str;
	}
	
	public static List<String> changeToStringList(String s) {
		List<String> list = new ArrayList<String>();
		// Empty tokens are dropped, so empty strings do not survive a round trip and an item
		// containing "#" splits into several.
		StringTokenizer st = new StringTokenizer(s, "#");
		while (st.hasMoreElements()) {
			list.add(st.nextToken());
		}
		return list; 
	}
	
	public static boolean isNullOrEmpty(String s) {
		// Whitespace-only strings count as empty.
		if (s == null || s.trim().isEmpty())
			return true;
		return false;
	}
}
