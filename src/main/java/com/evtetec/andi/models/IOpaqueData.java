package com.evtetec.andi.models;

import com.evtetec.andi.exceptions.AndiMaxAppDataSizeException;
import com.evtetec.andi.exceptions.AndiStorageUnavailableException;

public interface IOpaqueData {
    /**
     * Get the data blob generic to this implementation, e.g. it could be an encrypted blob
     * @return a blob of raw bytes
     * @throws AndiStorageUnavailableException
     */
    public byte[] getOpaqueData() throws AndiStorageUnavailableException;

    /**
     * Set the data blob generic to this implementation, e.g. it could be an encrypted blob
     * @param opaqueData a blob of raw bytes
     * @throws AndiStorageUnavailableException
     * @throws AndiMaxAppDataSizeException if the passed blob is too large
     */
    public void setOpaqueData(byte[] opaqueData) throws AndiStorageUnavailableException, AndiMaxAppDataSizeException;
}
