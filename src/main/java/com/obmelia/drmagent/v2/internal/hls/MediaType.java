package com.obmelia.drmagent.v2.internal.hls;

/**
 * Type of a media entry in a playlist.
 */
public enum MediaType {

    /** An audio track */
    AUDIO,
    /** A video track */
    VIDEO,
    /** A subtitles track */
    SUBTITLES,
    /** A closed captions track */
    CLOSED_CAPTIONS,
    /** Any media type that is not recognised. */
    UNRECOGNISED;

    /** Parses the media type string value into its enum constant, mapping "CLOSED-CAPTIONS" to {@link #CLOSED_CAPTIONS}. */
    public static MediaType parse(final String value) {
        // The hyphenated name cannot be an enum constant, so it is matched before valueOf.
        if ("CLOSED-CAPTIONS".equals(value)) {
            return CLOSED_CAPTIONS;
        } else {
            try {
                // valueOf is case-sensitive, so lower-case input maps to UNRECOGNISED; a null
                // value makes valueOf throw NullPointerException, which is not caught here.
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNRECOGNISED;
            }
        }
    }
}
