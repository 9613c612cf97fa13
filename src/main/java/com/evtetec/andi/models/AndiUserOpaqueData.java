package com.evtetec.andi.models;

/**
 * The user data an application keeps in ANDI, stored encrypted, at most MAX_DATA_SIZE bytes.
 */
public class AndiUserOpaqueData extends AbstractAndiOpaqueData {
    public static final int MAX_DATA_SIZE = 4096;

    public AndiUserOpaqueData(EncryptionModule encryptionModule) {
        super(encryptionModule, MAX_DATA_SIZE);
    }
}
