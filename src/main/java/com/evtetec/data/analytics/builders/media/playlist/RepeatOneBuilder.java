/*
 * Builds a repeat-one media event from an InitMediaBuilder and the player position, stored as
 * "ppos", with REPEAT_ONE under "mat". Construction goes only through the factory, which returns
 * null after logging when either put throws CTOException.
 */
package com.evtetec.data.analytics.builders.media.playlist;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.builders.media.standard.InitMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class RepeatOneBuilder extends CTOMediaBuilder {

    private RepeatOneBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static RepeatOneBuilder createRepeatOneBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition) {
        RepeatOneBuilder repeatOneBuilder = new RepeatOneBuilder(initMediaBuilder);
        try {
            repeatOneBuilder.putVal("ppos", playerPosition);
            repeatOneBuilder.putVal("mat", MediaEventType.REPEAT_ONE);
        } catch (CTOException e) {
            // Both argument names and values are logged positionally, and the half-built builder
            // is dropped.
            repeatOneBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition}));
            return null;
        }
        return repeatOneBuilder;
    }

}
