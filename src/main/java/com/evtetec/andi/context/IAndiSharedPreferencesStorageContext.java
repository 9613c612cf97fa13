/*
 * Gives the preferences file name, the key inside it and the mode used to open it.
 */
package com.evtetec.andi.context;

public interface IAndiSharedPreferencesStorageContext extends IAndiStorageContext {
    String getFileName();
    String getDataKey();
    int getContextAccessPermissions();
}
