/*
 * Builds a scrub-from media event from an InitMediaBuilder. The factory stores the player position
 * under "ppos" and SCRUB_FROM under "mat". If either put throws CTOException, the argument names
 * and values are logged and null is returned, so callers must check the result.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory method to create and configure
 * a ScrubFromBuilder instance.
 */
public class ScrubFromBuilder extends CTOMediaBuilder {

    /**
     * Private, so the factory is the only way to create one.
     */
    private ScrubFromBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static ScrubFromBuilder createScrubFromBuilder(InitMediaBuilder initMediaBuilder,
                                                          Float playerPosition) {
        ScrubFromBuilder builder = new ScrubFromBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            builder.putVal("mat", MediaEventType.SCRUB_FROM);
        } catch (CTOException ex) {
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition));
            builder = null;
        }
        return builder;
    }

}
