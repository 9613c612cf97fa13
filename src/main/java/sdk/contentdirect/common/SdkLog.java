/*
 * Owns the "com.ascendon.sdk" java.util.logging logger and its level, plus logPreInit, which
 * writes directly to android.util.Log without going through that logger.
 */
package sdk.contentdirect.common;

import android.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

import sdk.contentdirect.common.logging.LogHelper;

public class SdkLog {
	public static final Logger mLogger = Logger.getLogger("com.ascendon.sdk");
	
	public static Logger getLogger() {
		return mLogger;
	}

	public static void setLogLevel(int pLogLevel) {
		getLogger().setLevel(LogHelper.toJavaLevel(pLogLevel));
	}

	public static int getLogLevel() {
		if (getLogger() == null){
		  return 0;
		}
		return LogHelper.toAndroidLevel(getLogger().getLevel());
	}
	
	public static void logPreInit(Level level, String tag, String str) {
		// Same as the four-argument form with no throwable.
		logPreInit(level, tag, str, null);
	}
	
	public static void logPreInit(Level level, String tag, String str, Throwable t) {
		int androidLevel = LogHelper.toAndroidLevel(level);
		// Levels that map to none of these five Android values print nothing, and only ERROR
		// passes the throwable on.
		switch(androidLevel) {
			case Log.ERROR:
				Log.e(tag, str, t);
				break;
			case Log.WARN:
				Log.w(tag, str);
				break;
			case Log.INFO:
				Log.i(tag, str);
				break;
			case Log.DEBUG:
				Log.d(tag, str);
				break;
			case Log.VERBOSE:
				Log.v(tag, str);
				break;
		}
	}
}
