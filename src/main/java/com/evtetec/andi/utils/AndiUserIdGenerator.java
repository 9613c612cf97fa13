package com.evtetec.andi.utils;

import java.util.UUID;

public class AndiUserIdGenerator {
    /**
     * This method will be used to generate a UserId for ANDI as needed.
     *
     * @return unique user id
     */
    public static String generate() {
        // Each call returns a new random type 4 UUID as a 36-character hyphenated string.
        return UUID.randomUUID().toString();
    }
}
