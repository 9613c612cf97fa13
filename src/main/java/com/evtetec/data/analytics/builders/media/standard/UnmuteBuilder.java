/*
 * Builds an unmute media event from an InitMediaBuilder. The factory stores the player position
 * under "ppos" and UNMUTE under "mat". If either put throws CTOException, both argument names and
 * values are logged and the factory returns null, so callers must check for null.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory methods to create and configure
 * a UnmuteBuilder instance.
 */
public class UnmuteBuilder extends CTOMediaBuilder {

    /**
     * Private, so instances come only from the factory.
     */
    private UnmuteBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static UnmuteBuilder createUnmuteBuilder(InitMediaBuilder initMediaBuilder,
                                                    Float playerPosition) {
        UnmuteBuilder builder = new UnmuteBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            builder.putVal("mat", MediaEventType.UNMUTE);
        } catch (CTOException ex) {
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition));
            builder = null;
        }
        return builder;
    }

}
