/*
 * Holds the Android context, Gson instance and target package name that every ANDI context builds
 * on, and routes preference access through a mock flag. The copy constructor lets derived contexts
 * share a base context's OS context, Gson, package name and mock state.
 */
package com.evtetec.andi.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evtetec.andi.models.mocks.InMemorySharedPreferencesMock;
import com.google.gson.Gson;

public class AndiSystemContext implements IAndiSystemContext {

    private Context osContext;
    private Gson gson;
    private String javaPackageName;
    protected boolean isMocked = false;
    protected boolean isLoggingEnabled;

    /**
     * Defaults the package to this application's own package name, read from its ApplicationInfo.
     */
    public AndiSystemContext(Context context, Gson gson) {
        this(context, gson, context.getApplicationInfo().packageName);
    }

    public AndiSystemContext(Context context, Gson gson, String packageName) {
        this.osContext = context;
        this.gson = gson;
        this.javaPackageName = packageName;
    }

    public AndiSystemContext(AndiSystemContext baseContext) {
        this.osContext = baseContext.getOSContext();
        this.gson = baseContext.getGson();
        this.javaPackageName = baseContext.getPackageName();
        this.isMocked = baseContext.getIsMocked();
    }

    @Override
    public AndiSystemContext getAndiSystemContext() {
        return this;
    }

    @Override
    public Context getOSContext() {
        return osContext;
    }

    public PackageManager getPackageManager() {
        return osContext.getPackageManager();
    }

    /**
     * Looks up the stored package name, which may differ from this app's; PackageManager throws
     * NameNotFoundException if that package isn't installed.
     */
    public PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        return getPackageManager().getPackageInfo(javaPackageName, PackageManager.GET_META_DATA);
    }

    @Override
    public String getPackageName() {
        return javaPackageName;
    }

    @Override
    public Gson getGson() {
        return gson;
    }

    @Override
    public SharedPreferences getSharedPreferences(String preferenceName, int contextAccessPermissions) {
        // When mocked, each call returns a new in-memory instance and never opens the file named
        // by preferenceName.
        if (getIsMocked()) {
            return new InMemorySharedPreferencesMock();
        }
        return getOSContext().getSharedPreferences(preferenceName, contextAccessPermissions);
    }

    @Override
    public boolean getIsMocked() {
        return isMocked;
    }

    @Override
    public void setIsMocked(boolean isMocked) {
        this.isMocked = isMocked;
    }
}
