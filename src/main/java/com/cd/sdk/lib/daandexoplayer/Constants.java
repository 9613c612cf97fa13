/*
 * String keys and fixed values shared in this package. HDMI_SETTING and PREFERENCES_FILENAME name
 * the preference that ActivityHelper.setupHDMIControl reads.
 */
package com.cd.sdk.lib.daandexoplayer;

public class Constants
{
	public static final String DRM_AGENT_USER_STRING = "ObmeLia/X (DRM Fusion Agent Reference Player)";

	public static final String START_FROM = "startFrom";
	public static final String HDMI_SETTING = "HDMI_SETTING";

	public static final String PREFERENCES_FILENAME = "obmeLiaSharedPref";
	public static final String PREFERENCES_RESUME_PLAY_FROM_LAST_KNOWN_TIME = "PREFERENCES_RESUME_PLAY_FROM_LAST_KNOWN_TIME";

	public static final String CDESC_PATH = "/sdcard/obmelia/";
}
