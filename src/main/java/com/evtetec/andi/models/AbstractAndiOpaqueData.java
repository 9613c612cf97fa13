/*
 * Wraps one AndiOpaqueByteField so record types can hold a size-limited byte payload that is
 * encrypted on write and decrypted on read; every accessor delegates to the field.
 */
package com.evtetec.andi.models;

import com.evtetec.andi.exceptions.AndiEncryptionModuleUnavailableException;
import com.evtetec.andi.exceptions.AndiMaxAppDataSizeException;
import com.google.gson.annotations.Expose;

public abstract class AbstractAndiOpaqueData extends AbstractAndiData {
    private static final int ENCRYPTION_SCHEME_V1 = 1;
    private static final int ENCRYPTION_SCHEME_NONE = 0;

    @Expose
    private AndiOpaqueByteField opaqueByteField;

    public AbstractAndiOpaqueData(EncryptionModule encryptionModule, int maxDataSize) {
        opaqueByteField = new AndiOpaqueByteField(encryptionModule, maxDataSize);
    }

    /**
     * The payload's length becomes the limit, e.g. a 16-byte array allows later writes of at most
     * 16 bytes.
     */
    public AbstractAndiOpaqueData(EncryptionModule encryptionModule, byte[] data) throws AndiMaxAppDataSizeException, AndiEncryptionModuleUnavailableException {
        opaqueByteField = new AndiOpaqueByteField(encryptionModule, data.length, data);
    }

    public AbstractAndiOpaqueData(EncryptionModule encryptionModule, int maxDataSize, byte[] data) throws AndiMaxAppDataSizeException, AndiEncryptionModuleUnavailableException {
        opaqueByteField = new AndiOpaqueByteField(encryptionModule, maxDataSize, data);
    }

    public byte[] getData() throws AndiEncryptionModuleUnavailableException {
        return opaqueByteField.getData();
    }

    public void setData(byte[] data) throws AndiMaxAppDataSizeException, AndiEncryptionModuleUnavailableException {
        opaqueByteField.setData(data);
    }

    public int getMaxDataSize() {
        return opaqueByteField.getMaxSize();
    }

    public void setMaxDataSize(int size) {
        opaqueByteField.setMaxSize(size);
    }

    public void setEncryptionModule(EncryptionModule module) {
        opaqueByteField.setEncryptionModule(module);
    }

}
