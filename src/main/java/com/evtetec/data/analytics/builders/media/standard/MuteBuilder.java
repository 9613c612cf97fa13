/*
 * Builds a mute media event from an InitMediaBuilder. The factory stores the player position under
 * "ppos" and MUTE under "mat". If putVal throws CTOException, both argument names and values are
 * logged and the factory returns null, so callers must check for null.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory methods to create and configure
 * a MuteBuilder instance.
 */
public class MuteBuilder extends CTOMediaBuilder {

    /**
     * Private, so instances come only from the factory.
     */
    private MuteBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static MuteBuilder createMuteBuilder(InitMediaBuilder initMediaBuilder,
                                                Float playerPosition) {
        MuteBuilder builder = new MuteBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            builder.putVal("mat", MediaEventType.MUTE);
        } catch (CTOException ex) {
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition));
            builder = null;
        }
        return builder;
    }

}
