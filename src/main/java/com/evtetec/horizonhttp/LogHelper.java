/*
 * Gates debug and error logging behind one static flag that starts false, so d and e drop every
 * message until setLogging(true) is called.
 */
package com.evtetec.horizonhttp;

import android.util.Log;

public class LogHelper
{
    private static boolean _enableLogging;

    public static void setLogging(boolean enable)
    {
        _enableLogging = enable;
    }

    public static void d(String tag, String msg)
    {
        if (_enableLogging) Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr)
    {
        if (_enableLogging) Log.e(tag, msg, tr);
    }

}
