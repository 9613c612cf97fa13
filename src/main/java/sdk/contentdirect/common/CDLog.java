/*
 * Builds "CD_"-prefixed log tags and reads or sets the level of the shared "com.ascendon"
 * java.util.logging logger, converting between Android-style integer levels and Java levels
 * through LogHelper.
 */
package sdk.contentdirect.common;

import com.cd.sdk.lib.models.Constants;

import java.util.logging.Logger;

import sdk.contentdirect.common.logging.LogHelper;

public class CDLog {

    private static final int tagPrefixLength = "CD_".length();
    public static final Logger mLogger = Logger.getLogger("com.ascendon");
    public static String makeLogTag(Class< ? > cls) {
        return makeLogTag(cls.getSimpleName());
    }

    /**
     * A name longer than MAX_LOG_TAG_LENGTH minus three is cut to that limit minus four
     * characters, so the prefixed tag ends one character under the maximum.
     */
    public static String makeLogTag(String str) {
        if (str.length() > Constants.MAX_LOG_TAG_LENGTH - tagPrefixLength) {
            return "CD_" + str.substring(0, Constants.MAX_LOG_TAG_LENGTH - tagPrefixLength - 1);
        }

        return "CD_" + str;
    }
    public static void setLogLevel(int pLogLevel) {
        getLogger().setLevel(LogHelper.toJavaLevel(pLogLevel));
    }

    public static int getLogLevel() {
        if (CDLog.getLogger() == null){
          return 0;
        }
        return LogHelper.toAndroidLevel(getLogger().getLevel());
    }
    public static Logger getLogger() {
        return mLogger;
    }
    
    public static boolean isLogLevelAtleast(int pLogLevel) {
        return pLogLevel <= getLogLevel();
    }

}
