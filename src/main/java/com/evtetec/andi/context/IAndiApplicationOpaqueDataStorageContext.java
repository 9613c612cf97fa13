/*
 * Marks storage contexts for application opaque data; adds nothing to the shared-preferences
 * contract.
 */
package com.evtetec.andi.context;

public interface IAndiApplicationOpaqueDataStorageContext extends IAndiSharedPreferencesStorageContext {
}
