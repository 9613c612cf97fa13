/*
 * Builds a pause media event from an InitMediaBuilder. The factory stores the player position
 * under "ppos" and PAUSE under "mat". If putVal throws CTOException, the argument names and values
 * are logged and the factory returns null, so a caller must check for null before using the
 * builder.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory methods to create and configure
 * a MediaPauseBuilder instance.
 */
public class MediaPauseBuilder extends CTOMediaBuilder {

    /**
     * Private, so instances come only from the factory.
     */
    private MediaPauseBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static MediaPauseBuilder createMediaPauseBuilder(InitMediaBuilder initMediaBuilder,
                                                            Float playerPosition) {
        MediaPauseBuilder builder = new MediaPauseBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            builder.putVal("mat", MediaEventType.PAUSE);
        } catch (CTOException ex) {
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition));
            builder = null;
        }
        return builder;
    }

}
