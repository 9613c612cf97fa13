/*
 * Shared-preferences storage context that can be pointed at another profile by its id.
 */
package com.evtetec.andi.context;

public interface IAndiProfileOpaqueDataStorageContext extends IAndiSharedPreferencesStorageContext {
    String getAndiProfileId();
    void setAndiProfileId(String andiProfileId);
}
