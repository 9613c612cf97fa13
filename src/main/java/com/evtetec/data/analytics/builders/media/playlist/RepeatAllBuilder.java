/*
 * Builds a repeat-all media event from an InitMediaBuilder and the player position, stored as
 * "ppos", with REPEAT_ALL under "mat". The private constructor forces creation through the
 * factory. The factory logs and returns null when either put throws CTOException.
 */
package com.evtetec.data.analytics.builders.media.playlist;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.builders.media.standard.InitMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class RepeatAllBuilder extends CTOMediaBuilder {

    private RepeatAllBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static RepeatAllBuilder createRepeatAllBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition) {
        RepeatAllBuilder repeatAllBuilder = new RepeatAllBuilder(initMediaBuilder);
        try {
            repeatAllBuilder.putVal("ppos", playerPosition);
            repeatAllBuilder.putVal("mat", MediaEventType.REPEAT_ALL);
        } catch (CTOException e) {
            // The failure is logged through the builder just created, just before that builder is
            // discarded.
            repeatAllBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition}));
            return null;
        }
        return repeatAllBuilder;
    }

}
