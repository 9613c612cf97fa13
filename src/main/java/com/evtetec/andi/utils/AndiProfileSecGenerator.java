package com.evtetec.andi.utils;

import java.util.UUID;

public class AndiProfileSecGenerator {
    /**
     * This method will be used to generate a secondary profile value for ANDI as needed.
     *
     * @return random UUID string
     */
    public static String generate() {
        // Each call returns a new random type 4 UUID as a 36-character hyphenated string.
        return UUID.randomUUID().toString();
    }
}
