package com.evtetec.andi.context;

import com.evtetec.andi.exceptions.AndiMaxAppDataSizeException;
import com.evtetec.andi.exceptions.AndiStorageUnavailableException;
import com.evtetec.andi.models.AndiApplicationOpaqueData;
import com.evtetec.andi.models.IAndiStore;

/**
 * Interface representing a store that persists ANDI registered application data.
 *
 * @param <Context> - generic type of the context
 */
public interface IAndiApplicationOpaqueDataStore<Context extends IAndiApplicationOpaqueDataStorageContext> extends IAndiStore<Context, AndiApplicationOpaqueData> {
    void setOpaqueData(byte[] data) throws AndiStorageUnavailableException, AndiMaxAppDataSizeException;
    byte[] getOpaqueData() throws AndiStorageUnavailableException;
}
