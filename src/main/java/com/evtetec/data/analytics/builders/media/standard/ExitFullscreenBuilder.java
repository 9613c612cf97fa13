/*
 * Builds an exit-fullscreen media event on top of an existing InitMediaBuilder. The factory stores
 * the player position under "ppos" and EXIT_FULLSCREEN under "mat". If either putVal throws
 * CTOException, the argument names and values are logged and the factory returns null, so callers
 * must check the result before using it.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory methods to create and configure
 * an ExitFullscreenBuilder instance.
 */
public class ExitFullscreenBuilder extends CTOMediaBuilder {

    /**
     * Private, so the static factory below is the only way to get an instance.
     */
    private ExitFullscreenBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static ExitFullscreenBuilder createExitFullscreenBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition) {
        ExitFullscreenBuilder builder = new ExitFullscreenBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            builder.putVal("mat", MediaEventType.EXIT_FULLSCREEN);
        } catch (CTOException ex) {
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition));
            builder = null;
        }
        return builder;
    }

}
