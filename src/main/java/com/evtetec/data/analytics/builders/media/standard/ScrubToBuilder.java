/*
 * Builds a scrub-to media event from an InitMediaBuilder. The factory stores the player position
 * under "ppos" and SCRUB_TO under "mat". A CTOException from either put causes the argument names
 * and values to be logged and the factory to return null.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory method to create and configure
 * a ScrubToBuilder instance.
 */
public class ScrubToBuilder extends CTOMediaBuilder {

    /**
     * Private, so instances come only from the factory below.
     */
    private ScrubToBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static ScrubToBuilder createScrubToBuilder(InitMediaBuilder initMediaBuilder,
                                                      Float playerPosition) {
        ScrubToBuilder builder = new ScrubToBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            builder.putVal("mat", MediaEventType.SCRUB_TO);
        } catch (CTOException ex) {
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition));
            builder = null;
        }
        return builder;
    }

}
