/*
 * Names the private preferences file that holds one user's opaque data, derived from the user id
 * fixed at construction.
 */
package com.evtetec.andi.context;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evtetec.andi.exceptions.AndiSystemUnavailableException;

public class AndiUserOpaqueDataStorageContext extends AbstractAndiSharedPreferencesStorageContext implements IAndiUserOpaqueDataStorageContext {
    private static final String FILENAME_SUFFIX = "_privateProfileData";
    private static final String DATA_KEY = "data";
    /**
     * The empty default is always replaced by the constructor argument.
     */
    private String andiUserId = "";
    private static final int CONTEXT_ACCESS_PERMISSIONS = Context.MODE_PRIVATE;

    public AndiUserOpaqueDataStorageContext(AndiSystemContext baseContext, String andiUserId) throws PackageManager.NameNotFoundException, AndiSystemUnavailableException {
        super(baseContext);
        this.andiUserId = andiUserId;
    }

    @Override
    public String getAndiUserId() {
        return andiUserId;
    }

    @Override
    public String getFileName() {
        // E.g. user id "u1" gives "u1_privateProfileData"; a null id would yield
        // "null_privateProfileData" through string concatenation.
        return andiUserId + FILENAME_SUFFIX;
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
