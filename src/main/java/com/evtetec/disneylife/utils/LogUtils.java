package com.evtetec.disneylife.utils;

public class LogUtils
{
	private static final String LOG_PREFIX = "horizon_";
	private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
	private static final int MAX_LOG_TAG_LENGTH = 23;

	/**
	 * Don't use this when obfuscating class names!
	 */
	public static String makeLogTag(String str)
	{
		// The 8-character prefix leaves 15 of Android's 23-character tag limit; longer names keep
		// 14, so a 19-character name yields a 22-character tag.
		if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH)
		{
			return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
		}

		return LOG_PREFIX + str;
	}

	/**
	 * Don't use this when obfuscating class names!
	 */
	public static String makeLogTag(Class cls)
	{
		return makeLogTag(cls.getSimpleName());
	}
}
