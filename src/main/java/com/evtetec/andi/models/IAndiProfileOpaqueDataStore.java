package com.evtetec.andi.models;

import com.evtetec.andi.context.IAndiProfileOpaqueDataStorageContext;
import com.evtetec.andi.exceptions.AndiMaxAppDataSizeException;
import com.evtetec.andi.exceptions.AndiStorageUnavailableException;

public interface IAndiProfileOpaqueDataStore<Context extends IAndiProfileOpaqueDataStorageContext>  extends IAndiStore<Context, AndiProfileOpaqueData> {
    /**
     * Get the opaque data stored by the client app
     * @return the data
     * @throws AndiStorageUnavailableException
     */
    byte[] getOpaqueData() throws AndiStorageUnavailableException ;

    /**
     * Set the opaque data
     * @param data to store
     * @throws AndiStorageUnavailableException
     * @throws AndiMaxAppDataSizeException
     */
    void setOpaqueData(byte[] data) throws AndiStorageUnavailableException, AndiMaxAppDataSizeException;

    void swapToProfile(String profileId) throws AndiStorageUnavailableException;
}
