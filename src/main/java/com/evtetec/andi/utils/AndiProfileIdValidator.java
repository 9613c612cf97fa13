package com.evtetec.andi.utils;

import com.evtetec.andi.exceptions.AndiInvalidIdFormat;

import java.util.regex.Pattern;

/**
 * A profile (player) id has the form of the generated ids: a hyphenated UUID.
 */
public class AndiProfileIdValidator {

    private static final Pattern UUID_FORMAT =
            Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    public static void validate(String profileId) throws AndiInvalidIdFormat {
        if (profileId == null || !UUID_FORMAT.matcher(profileId).matches()) {
            throw new AndiInvalidIdFormat();
        }
    }
}
