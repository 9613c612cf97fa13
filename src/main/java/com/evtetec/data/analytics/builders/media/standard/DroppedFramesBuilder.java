/*
 * Builds a dropped-frames media event. It stores the player position under "ppos", a single
 * Integer eventValue under "eval" and the DROPPED_FRAMES type under "mat". When a put throws
 * CTOException, the factory logs each argument by name and returns null.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class DroppedFramesBuilder extends CTOMediaBuilder {

    private DroppedFramesBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static DroppedFramesBuilder createDroppedFramesBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition, Integer eventValue) {
        DroppedFramesBuilder droppedFramesBuilder = new DroppedFramesBuilder(initMediaBuilder);
        try {
            droppedFramesBuilder.putVal("ppos", playerPosition);
            droppedFramesBuilder.putVal("eval", eventValue);
            droppedFramesBuilder.putVal("mat", MediaEventType.DROPPED_FRAMES);
        } catch (CTOException e) {
            // The three names line up by index with the three values that follow.
            droppedFramesBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition", "eventValue"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition, eventValue}));
            return null;
        }
        return droppedFramesBuilder;
    }

}
