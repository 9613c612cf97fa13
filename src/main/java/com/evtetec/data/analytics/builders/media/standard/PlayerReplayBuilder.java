/*
 * Builds a replay media event from an InitMediaBuilder. The factory stores the player position
 * under "ppos" and REPLAY under "mat". If either put throws CTOException, the two argument names
 * and values are logged and the factory returns null, so callers must check the result before
 * using it.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory methods to create and configure
 * a PlayerReplayBuilder instance.
 */
public class PlayerReplayBuilder extends CTOMediaBuilder {

    /**
     * Private, so instances come only from the factory.
     */
    private PlayerReplayBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static PlayerReplayBuilder createPlayerReplayBuilder(InitMediaBuilder initMediaBuilder,
                                                                Float playerPosition) {
        PlayerReplayBuilder builder = new PlayerReplayBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            builder.putVal("mat", MediaEventType.REPLAY);
        } catch (CTOException ex) {
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition));
            builder = null;
        }
        return builder;
    }

}
