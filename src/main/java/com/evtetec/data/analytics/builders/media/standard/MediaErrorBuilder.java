/*
 * Builds a media error event from an InitMediaBuilder. The factory stores the player position, the
 * error code under "ercd" and the error message under "erm", and then stores the ERROR type under
 * "mat". If any of these puts throws CTOException, all four argument names and values are logged
 * and the factory returns null, so callers must check for null before sending.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory methods to create and configure
 * a MediaErrorBuilder instance.
 */
public class MediaErrorBuilder extends CTOMediaBuilder {

    /**
     * Private, so instances come only from the factory below.
     */
    private MediaErrorBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static MediaErrorBuilder createMediaErrorBuilder(InitMediaBuilder initMediaBuilder,
                                                            Float playerPosition,
                                                            String mediaErrorCode,
                                                            String mediaErrorMessage) {
        MediaErrorBuilder builder = new MediaErrorBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            builder.putVal("ercd", mediaErrorCode);
            builder.putVal("erm", mediaErrorMessage);
            // The event type is stored last, after every caller-supplied value has been accepted.
            builder.putVal("mat", MediaEventType.ERROR);
        } catch (CTOException ex) {
            // The explicit Serializable type argument lets the builder, the Float and the two
            // Strings share one list.
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition", "mediaErrorCode",
                    "mediaErrorMessage"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition, mediaErrorCode,
                            mediaErrorMessage));
            builder = null;
        }
        return builder;
    }

}
