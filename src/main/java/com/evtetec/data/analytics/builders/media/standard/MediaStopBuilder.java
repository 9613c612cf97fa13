/*
 * Builds a stop media event from an InitMediaBuilder. The factory stores the player position under
 * "ppos" and STOP under "mat". A CTOException from either put leads to logging of the two argument
 * names and values and a null return value, so callers must check the result.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory methods to create and configure
 * a MediaStopBuilder instance.
 */
public class MediaStopBuilder extends CTOMediaBuilder {

    /**
     * Private, so the factory is the only way to create an instance.
     */
    private MediaStopBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static MediaStopBuilder createMediaStopBuilder(InitMediaBuilder initMediaBuilder,
                                                          Float playerPosition) {
        MediaStopBuilder builder = new MediaStopBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            builder.putVal("mat", MediaEventType.STOP);
        } catch (CTOException ex) {
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition));
            builder = null;
        }
        return builder;
    }

}
