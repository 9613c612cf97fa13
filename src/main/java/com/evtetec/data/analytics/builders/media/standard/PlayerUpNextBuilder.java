/*
 * Builds an up-next media event from an InitMediaBuilder. The factory stores the player position
 * under "ppos" and UP_NEXT under "mat". If either put throws CTOException, both argument names and
 * values are logged and null is returned instead of the builder, so callers must check for null.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory methods to create and configure
 * a PlayerUpNextBuilder instance.
 */
public class PlayerUpNextBuilder extends CTOMediaBuilder {

    /**
     * Private, so the static factory is the only entry point.
     */
    private PlayerUpNextBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static PlayerUpNextBuilder createPlayerUpNextBuilder(InitMediaBuilder initMediaBuilder,
                                                                Float playerPosition) {
        PlayerUpNextBuilder builder = new PlayerUpNextBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            builder.putVal("mat", MediaEventType.UP_NEXT);
        } catch (CTOException ex) {
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition));
            builder = null;
        }
        return builder;
    }

}
