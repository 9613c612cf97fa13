/*
 * Shared-preferences storage context tied to one user id.
 */
package com.evtetec.andi.context;

public interface IAndiUserOpaqueDataStorageContext extends IAndiSharedPreferencesStorageContext {
    String getAndiUserId();
}
