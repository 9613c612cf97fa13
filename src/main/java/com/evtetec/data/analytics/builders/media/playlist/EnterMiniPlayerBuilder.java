/*
 * Builds an enter-mini-player media event that carries only the player position ("ppos") and the
 * ENTER_MINI_PLAYER type ("mat") on top of the given InitMediaBuilder. The factory is the only way
 * to get an instance, and it yields null when a put throws CTOException.
 */
package com.evtetec.data.analytics.builders.media.playlist;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.builders.media.standard.InitMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class EnterMiniPlayerBuilder extends CTOMediaBuilder {

    private EnterMiniPlayerBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static EnterMiniPlayerBuilder createEnterMiniPlayerBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition) {
        EnterMiniPlayerBuilder enterMiniPlayerBuilder = new EnterMiniPlayerBuilder(initMediaBuilder);
        try {
            enterMiniPlayerBuilder.putVal("ppos", playerPosition);
            // The type is put last, so if the position put fails, no "mat" value is stored before
            // the builder is discarded.
            enterMiniPlayerBuilder.putVal("mat", MediaEventType.ENTER_MINI_PLAYER);
        } catch (CTOException e) {
            enterMiniPlayerBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition}));
            return null;
        }
        return enterMiniPlayerBuilder;
    }

}
