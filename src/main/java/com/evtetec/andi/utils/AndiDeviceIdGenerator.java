package com.evtetec.andi.utils;

import java.util.UUID;

public class AndiDeviceIdGenerator {
    /**
     * This method will be used to generate a deviceId
     *
     * @return unique device id
     */
    public static String generate() {
        // Each call returns a new random type 4 UUID as a 36-character hyphenated string.
        return UUID.randomUUID().toString();
    }
}
