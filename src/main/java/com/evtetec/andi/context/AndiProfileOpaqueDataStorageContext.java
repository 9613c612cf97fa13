/*
 * Names the private preferences file that holds one profile's opaque data, keyed by a profile id
 * that can be changed after construction.
 */
package com.evtetec.andi.context;

import android.content.Context;

import com.evtetec.andi.exceptions.AndiSystemUnavailableException;

public class AndiProfileOpaqueDataStorageContext extends AbstractAndiSharedPreferencesStorageContext implements IAndiProfileOpaqueDataStorageContext {
    public static final String PROFILE_PREFIX = "profile_";
    public static final String DATA_KEY = "data";
    private String andiProfileId;

    // profile data is private to this application
    public static final int CONTEXT_ACCESS_PERMISSIONS = Context.MODE_PRIVATE;

    public AndiProfileOpaqueDataStorageContext(AndiSystemContext baseContext, String andiProfileId) throws AndiSystemUnavailableException {
        super(baseContext);
        this.andiProfileId = andiProfileId;
    }

    @Override
    public String getFileName() {
        // Derived on every call, e.g. id "abc" gives "profile_abc", so after setAndiProfileId the
        // same context points at another profile's file.
        return PROFILE_PREFIX + andiProfileId;
    }

    @Override
    public String getDataKey() {
        return DATA_KEY;
    }

    @Override
    public int getContextAccessPermissions() {
        return CONTEXT_ACCESS_PERMISSIONS;
    }

    public String getAndiProfileId() {
        return andiProfileId;
    }

    /**
     * Changes only the id; the next getFileName call reflects it.
     */
    @Override
    public void setAndiProfileId(String andiProfileId) {
        this.andiProfileId = andiProfileId;
    }
}
