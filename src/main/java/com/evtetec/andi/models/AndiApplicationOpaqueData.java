package com.evtetec.andi.models;

/**
 * The application data an application keeps in ANDI, stored encrypted, at most MAX_DATA_SIZE bytes.
 */
public class AndiApplicationOpaqueData extends AbstractAndiOpaqueData {
    public static final int MAX_DATA_SIZE = 4096;

    public AndiApplicationOpaqueData(EncryptionModule encryptionModule) {
        super(encryptionModule, MAX_DATA_SIZE);
    }
}
