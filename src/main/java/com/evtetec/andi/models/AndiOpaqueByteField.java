/*
 * Holds a byte payload in encrypted form under a size limit on the plaintext. setData checks the
 * limit, encrypts through the EncryptionModule and stores the result. getData decrypts on demand,
 * and setMaxSize truncates a stored payload that is too long. The module is not an @Expose field,
 * so when Gson honours the annotation the module is not written and must be supplied again through
 * setEncryptionModule.
 */
package com.evtetec.andi.models;

import com.evtetec.andi.exceptions.AndiEncryptionModuleUnavailableException;
import com.evtetec.andi.exceptions.AndiMaxAppDataSizeException;
import com.google.gson.annotations.Expose;

import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class AndiOpaqueByteField {

    /**
     * Ciphertext as returned by encryptData, not the caller's plaintext.
     */
    @Expose
    private byte[] data;

    /**
     * The limit applies to plaintext length and is checked before encryption.
     */
    @Expose
    private int maxSize;

    private EncryptionModule encryptionModule;

    AndiOpaqueByteField(EncryptionModule encryptionModule, int maxSize) {
        this.encryptionModule = encryptionModule;
        this.maxSize = maxSize;
        this.data = new byte[0];
    }

    AndiOpaqueByteField(EncryptionModule encryptionModule, int maxSize, byte[] plainData) throws AndiMaxAppDataSizeException, AndiEncryptionModuleUnavailableException {
        this.encryptionModule = encryptionModule;
        this.maxSize = maxSize;
        setData(plainData);
    }

    public void setData(byte[] plainData) throws AndiMaxAppDataSizeException, AndiEncryptionModuleUnavailableException {
        byte[] encryptedData;
        // Checked before encrypting, so an oversized payload leaves the stored data unchanged; a
        // payload exactly maxSize long is accepted.
        if (plainData.length > getMaxSize()) {
            throw new AndiMaxAppDataSizeException();
        }

        try {
            encryptedData = encryptionModule.encryptData(plainData);
            this.data = encryptedData;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            throw new AndiEncryptionModuleUnavailableException(e);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            throw new AndiEncryptionModuleUnavailableException(e);
        }
    }

    public byte[] getData() throws AndiEncryptionModuleUnavailableException {
        // A missing array, e.g. one absent from parsed JSON, reads as empty without calling the
        // module.
        if (data == null) {
            return new byte[0];
        } else {
            try {
                return encryptionModule.decryptData(data);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                throw new AndiEncryptionModuleUnavailableException(e);
            } catch (BadPaddingException e) {
                e.printStackTrace();
                throw new AndiEncryptionModuleUnavailableException(e);
            }
        }
    }

    public int getMaxSize() {
        return this.maxSize;
    }

    public void setMaxSize(int size) {
        // Negative sizes clamp to 0. Example: a stored plaintext of 10 bytes with size 4 keeps the
        // first 4 bytes, re-encrypted. On crypto errors the exception is printed and the old data
        // stays.
        if (size < 0) {
            size = 0;
        }
        this.maxSize = size;
        if (data != null && data.length > 0) {
            try {
                byte[] plainData = encryptionModule.decryptData(data);
                if (plainData.length > size) {
                    this.data = encryptionModule.encryptData(Arrays.copyOf(plainData, size));
                }
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isEncrypted() {
        return encryptionModule.getIsEnabled();
    }

    /**
     * Resets the payload to an empty array without touching maxSize or the module.
     */
    public void clearData() {
        this.data = new byte[0];
    }

    public byte[] getRawData() {
        return data;
    }

    public void setEncryptionModule(EncryptionModule module) {
        this.encryptionModule = module;
    }
}
