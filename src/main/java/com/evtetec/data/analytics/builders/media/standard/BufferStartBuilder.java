/*
 * Builds a buffer-start media event. It stores the player position, the indicated and observed
 * bitrates and the BUFFER_START type under "ppos", "btrti", "btrto" and "mat". The factory is the
 * only way to create one, and it returns null after logging when a put throws CTOException.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class BufferStartBuilder extends CTOMediaBuilder {

    private BufferStartBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static BufferStartBuilder createBufferStartBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition,
                                                              Integer indicatedBitrate, Integer observedBitrate) {
        BufferStartBuilder bufferStartBuilder = new BufferStartBuilder(initMediaBuilder);
        try {
            bufferStartBuilder.putVal("ppos", playerPosition);
            bufferStartBuilder.putVal("btrti", indicatedBitrate);
            bufferStartBuilder.putVal("btrto", observedBitrate);
            bufferStartBuilder.putVal("mat", MediaEventType.BUFFER_START);
        } catch (CTOException e) {
            // Values are logged positionally against the names list, including the
            // InitMediaBuilder argument.
            bufferStartBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition", "indicatedBitrate", "observedBitrate"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition, indicatedBitrate, observedBitrate}));
            return null;
        }
        return bufferStartBuilder;
    }
}
