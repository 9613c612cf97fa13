/*
 * Builds a player-close media event from an InitMediaBuilder. The factory stores the player
 * position under "ppos" and PLAYER_CLOSE under "mat". If either put throws CTOException, the
 * argument names and values are logged and the factory returns null, so callers must check the
 * result before using it.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory methods to create and configure
 * a PlayerCloseBuilder instance.
 */
public class PlayerCloseBuilder extends CTOMediaBuilder {

    /**
     * Private, so instances come only from the factory.
     */
    private PlayerCloseBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static PlayerCloseBuilder createPlayerCloseBuilder(InitMediaBuilder initMediaBuilder,
                                                              Float playerPosition) {
        PlayerCloseBuilder builder = new PlayerCloseBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            builder.putVal("mat", MediaEventType.PLAYER_CLOSE);
        } catch (CTOException ex) {
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition));
            builder = null;
        }
        return builder;
    }

}
