package com.evtetec.andi.models;

/**
 * The profile data an application keeps in ANDI, stored encrypted, at most MAX_DATA_SIZE bytes.
 */
public class AndiProfileOpaqueData extends AbstractAndiOpaqueData {
    public static final int MAX_DATA_SIZE = 4096;

    public AndiProfileOpaqueData(EncryptionModule encryptionModule) {
        super(encryptionModule, MAX_DATA_SIZE);
    }
}
