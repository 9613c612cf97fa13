/*
 * Builds a buffer-warning-start media event on top of an InitMediaBuilder. It stores the player
 * position under "ppos", the indicated and observed bitrates under "btrti" and "btrto", and
 * BUFFER_WARNING_START under "mat". If any put throws CTOException, the arguments are logged and
 * the factory returns null.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class BufferWarningStartBuilder extends CTOMediaBuilder {

    private BufferWarningStartBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static BufferWarningStartBuilder createBufferWarningStartBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition,
                                                                            Integer indicatedBitrate, Integer observedBitrate) {
        BufferWarningStartBuilder bufferWarningStartBuilder = new BufferWarningStartBuilder(initMediaBuilder);
        try {
            bufferWarningStartBuilder.putVal("ppos", playerPosition);
            bufferWarningStartBuilder.putVal("btrti", indicatedBitrate);
            bufferWarningStartBuilder.putVal("btrto", observedBitrate);
            bufferWarningStartBuilder.putVal("mat", MediaEventType.BUFFER_WARNING_START);
        } catch (CTOException e) {
            // A null return is the only failure signal, so callers must check for it before
            // passing the builder on.
            bufferWarningStartBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition", "indicatedBitrate", "observedBitrate"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition, indicatedBitrate, observedBitrate}));
            return null;
        }
        return bufferWarningStartBuilder;
    }

}
