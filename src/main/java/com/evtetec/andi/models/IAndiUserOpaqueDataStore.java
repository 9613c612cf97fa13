/*
 * Store contract for AndiUserOpaqueData whose createDataInstance declares no checked exceptions.
 */
package com.evtetec.andi.models;

import com.evtetec.andi.context.IAndiUserOpaqueDataStorageContext;

public interface IAndiUserOpaqueDataStore<Context extends IAndiUserOpaqueDataStorageContext> extends IAndiStore<Context, AndiUserOpaqueData> {
    AndiUserOpaqueData createDataInstance();
}
