package com.evtetec.andi.context;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evtetec.andi.exceptions.AndiSystemUnavailableException;

public class AndiRegistryStorageContext extends AbstractAndiSharedPreferencesStorageContext implements IAndiRegistryStorageContext {
    public static final String FILE_NAME = "andiRegistryData";
    public static final String DATA_KEY = "data";

    // registry data is opened with the Context.MODE_WORLD_READABLE flag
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
        return CONTEXT_ACCESS_PERMISSIONS;
    }
}
