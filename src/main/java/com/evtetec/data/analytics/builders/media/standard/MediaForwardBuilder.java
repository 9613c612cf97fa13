/*
 * Builds a forward-skip media event from an InitMediaBuilder. The player position goes under
 * "ppos" and FORWARD under "mat". A CTOException from either put causes the two argument names and
 * values to be logged and null to be returned in place of the builder, so callers must check the
 * result.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory methods to create and configure
 * a MediaForwardBuilder instance.
 */
public class MediaForwardBuilder extends CTOMediaBuilder {

    /**
     * Private, so the static factory is the only way to create one.
     */
    private MediaForwardBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static MediaForwardBuilder createMediaForwardBuilder(InitMediaBuilder initMediaBuilder,
                                                                Float playerPosition) {
        MediaForwardBuilder builder = new MediaForwardBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            builder.putVal("mat", MediaEventType.FORWARD);
        } catch (CTOException ex) {
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition));
            builder = null;
        }
        return builder;
    }

}
