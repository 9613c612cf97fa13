/*
 * Supplies the fixed file name, data key and access mode that place the application's opaque data
 * in its own SharedPreferences file; each getter returns one public constant, so callers may read
 * either.
 */
package com.evtetec.andi.context;

import android.content.Context;

import com.evtetec.andi.exceptions.AndiSystemUnavailableException;

/**
 * Storage of the application's own opaque data, private to the application.
 */
public class AndiApplicationOpaqueDataStorageContext extends AbstractAndiSharedPreferencesStorageContext implements IAndiApplicationOpaqueDataStorageContext {
    public static final String FILE_NAME = "andiApplicationData";
    public static final String DATA_KEY = "data";
    /**
     * MODE_PRIVATE limits the file to the application that creates it.
     */
    public static final int CONTEXT_ACCESS_PERMISSIONS = Context.MODE_PRIVATE;

    public AndiApplicationOpaqueDataStorageContext(AndiSystemContext baseContext) throws AndiSystemUnavailableException {
        super(baseContext);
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
