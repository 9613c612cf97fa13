package com.evtetec.andi.context;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evtetec.andi.exceptions.AndiSystemUnavailableException;

public class AndiRegistryStorageContext extends AbstractAndiSharedPreferencesStorageContext implements IAndiRegistryStorageContext {
    public static final String FILE_NAME = "andiRegistryData";
    public static final String DATA_KEY = "data";

    // registry data is opened with the Context.MODE_WORLD_READABLE flag where the target SDK allows it
    public static final int CONTEXT_ACCESS_PERMISSIONS = Context.MODE_WORLD_READABLE;

    private AndiApplicationOpaqueDataStorageContext andiApplicationStorageContext;


    public AndiRegistryStorageContext(AndiSystemContext baseContext) throws PackageManager.NameNotFoundException, AndiSystemUnavailableException {
        super(baseContext);
        this.andiApplicationStorageContext = new AndiApplicationOpaqueDataStorageContext(baseContext);
    }

    @Override
    public String getFileName() {
        return FILE_NAME;
    }

    @Override
    public String getDataKey() {
        return DATA_KEY;
    }

    @Override
    public int getContextAccessPermissions() {
        // From a target SDK of 24 (N) on, world-readable files are refused: the registry stays private.
        return getOSContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N
                ? Context.MODE_PRIVATE : CONTEXT_ACCESS_PERMISSIONS;
    }
}
