/*
 * Core context contract: the Android context, package name and Gson, preference access that the
 * mock flag can redirect, and the concrete context behind it.
 */
package com.evtetec.andi.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public interface IAndiSystemContext {
    Context getOSContext();

    String getPackageName();

    SharedPreferences getSharedPreferences(String preferenceName, int contextAccessPermission);

    Gson getGson();

    boolean getIsMocked();

    void setIsMocked(boolean isMocked);

    AndiSystemContext getAndiSystemContext();
}
