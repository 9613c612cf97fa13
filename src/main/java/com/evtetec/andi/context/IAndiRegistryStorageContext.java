/*
 * Marker type for the registry's shared-preferences storage context; it declares no members.
 */
package com.evtetec.andi.context;

public interface IAndiRegistryStorageContext extends IAndiSharedPreferencesStorageContext {
}
