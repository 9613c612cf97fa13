/*
 * Builds a buffer-complete media event. It stores the player position and the indicated and
 * observed bitrates under "ppos", "btrti" and "btrto", and the BUFFER_COMPLETE type under "mat".
 * The shown buffer factories all share this key set and differ only in the "mat" value.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class BufferCompleteBuilder extends CTOMediaBuilder {

    private BufferCompleteBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static BufferCompleteBuilder createBufferCompleteBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition,
                                                                    Integer indicatedBitrate, Integer observedBitrate) {
        BufferCompleteBuilder bufferCompleteBuilder = new BufferCompleteBuilder(initMediaBuilder);
        try {
            bufferCompleteBuilder.putVal("ppos", playerPosition);
            bufferCompleteBuilder.putVal("btrti", indicatedBitrate);
            bufferCompleteBuilder.putVal("btrto", observedBitrate);
            bufferCompleteBuilder.putVal("mat", MediaEventType.BUFFER_COMPLETE);
        } catch (CTOException e) {
            // The four names and four values must stay aligned by index; on failure the caller
            // gets null.
            bufferCompleteBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition", "indicatedBitrate", "observedBitrate"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition, indicatedBitrate, observedBitrate}));
            return null;
        }
        return bufferCompleteBuilder;
    }

}
