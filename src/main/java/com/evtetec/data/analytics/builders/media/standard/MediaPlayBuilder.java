/*
 * Builds a play media event from an InitMediaBuilder. The factory stores the player position under
 * "ppos" and PLAY under "mat". If either put throws CTOException, the argument names and values
 * are logged and null is returned, so callers must check the result before using it.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory methods to create and configure
 * a MediaPlayBuilder instance.
 */
public class MediaPlayBuilder extends CTOMediaBuilder {

    /**
     * Private, so instances come only from the factory below.
     */
    private MediaPlayBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static MediaPlayBuilder createMediaPlayBuilder(InitMediaBuilder initMediaBuilder,
                                                          Float playerPosition) {
        MediaPlayBuilder builder = new MediaPlayBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            builder.putVal("mat", MediaEventType.PLAY);
        } catch (CTOException ex) {
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition));
            builder = null;
        }
        return builder;
    }

}
