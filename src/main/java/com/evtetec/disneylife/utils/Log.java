/*
 * Wraps android.util.Log behind a constant flag set to false, so every method except i does
 * nothing; i sends "tag : msg" to the analytics manager instead of the system log.
 */
package com.evtetec.disneylife.utils;

import com.evtetec.disneylife.managers.analytics.AnalyticsManager;

public class Log
{

	static final boolean LOG = false;

	public static void v(String tag, String msg)
	{
		// The extra false keeps verbose output off even if LOG is set to true.
		if (LOG && false)
		{
			android.util.Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg)
	{
		if (LOG)
		{
			android.util.Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr)
	{
		if (LOG)
		{
			// This overload writes at info level.
			android.util.Log.i(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg)
	{
		AnalyticsManager.getInstance().logData(tag + " : " +msg);
	}

	public static void e(String tag, String msg)
	{
		if (LOG)
		{
			android.util.Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr)
	{
		if (LOG)
		{
			android.util.Log.e(tag, msg, tr);
		}
	}
	public static void w(String tag, String msg)
	{
		if (LOG)
		{
			android.util.Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr)
	{
		if (LOG)
		{
			android.util.Log.w(tag, msg, tr);
		}
	}
}
