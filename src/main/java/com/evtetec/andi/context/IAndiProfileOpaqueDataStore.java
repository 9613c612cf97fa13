package com.evtetec.andi.context;

import com.evtetec.andi.models.AndiProfileOpaqueData;
import com.evtetec.andi.models.IAndiStore;

/**
 * Interface representing a Store that persists ANDI profile data.
 *
 * @param <Context> - generic type of the context
 */
public interface IAndiProfileOpaqueDataStore<Context extends IAndiProfileOpaqueDataStorageContext> extends IAndiStore<Context, AndiProfileOpaqueData> {
}
