/*
 * Builds an exit-mini-player media event. The factory wraps the InitMediaBuilder, puts the player
 * position under "ppos" and puts EXIT_MINI_PLAYER under "mat". Any CTOException is logged with
 * both argument names and values, and the caller receives null.
 */
package com.evtetec.data.analytics.builders.media.playlist;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.builders.media.standard.InitMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class ExitMiniPlayerBuilder extends CTOMediaBuilder {

    private ExitMiniPlayerBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    /**
     * A null return means the event was not built and the failure has already been logged, so
     * callers should check for null before using the result.
     */
    public static ExitMiniPlayerBuilder createExitMiniPlayerBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition) {
        ExitMiniPlayerBuilder exitMiniPlayerBuilder = new ExitMiniPlayerBuilder(initMediaBuilder);
        try {
            exitMiniPlayerBuilder.putVal("ppos", playerPosition);
            exitMiniPlayerBuilder.putVal("mat", MediaEventType.EXIT_MINI_PLAYER);
        } catch (CTOException e) {
            exitMiniPlayerBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition}));
            return null;
        }
        return exitMiniPlayerBuilder;
    }

}
