/*
 * Builds a backward-skip media event from an InitMediaBuilder. The player position goes under
 * "ppos" and the BACKWARD type under "mat". If putVal throws CTOException, the factory logs both
 * argument names with their values and returns null instead of a builder, so a null result means
 * the event could not be built.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory methods to create and configure
 * a MediaBackwardBuilder instance.
 */
public class MediaBackwardBuilder extends CTOMediaBuilder {

    /**
     * Private, so the factory is the only entry point.
     */
    private MediaBackwardBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static MediaBackwardBuilder createMediaBackwardBuilder(InitMediaBuilder initMediaBuilder,
                                                                  Float playerPosition) {
        MediaBackwardBuilder builder = new MediaBackwardBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            builder.putVal("mat", MediaEventType.BACKWARD);
        } catch (CTOException ex) {
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition));
            builder = null;
        }
        return builder;
    }

}
