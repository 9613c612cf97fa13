package com.evtetec.andi.utils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The derived device id: a name-based UUID of the device id, the same for the same device id.
 */
public class AndiDandiGenerator {
    public static String generate(String andid) {
        return UUID.nameUUIDFromBytes(andid.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
