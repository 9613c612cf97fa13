/*
 * Builds a shuffle media event from an InitMediaBuilder and the player position ("ppos"), tagged
 * SHUFFLE under "mat". The private constructor leaves the factory as the only entry point. On a
 * CTOException the factory logs the arguments and returns null.
 */
package com.evtetec.data.analytics.builders.media.playlist;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.builders.media.standard.InitMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class ShuffleBuilder extends CTOMediaBuilder {

    private ShuffleBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static ShuffleBuilder createShuffleBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition) {
        ShuffleBuilder shuffleBuilder = new ShuffleBuilder(initMediaBuilder);
        try {
            shuffleBuilder.putVal("ppos", playerPosition);
            shuffleBuilder.putVal("mat", MediaEventType.SHUFFLE);
        } catch (CTOException e) {
            // A null result tells the caller the event was not built, and the cause is already in
            // the log.
            shuffleBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition}));
            return null;
        }
        return shuffleBuilder;
    }

}
