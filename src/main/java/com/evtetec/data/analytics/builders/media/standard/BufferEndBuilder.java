/*
 * Builds a buffer-end media event. It stores the player position ("ppos"), the indicated and
 * observed bitrates ("btrti", "btrto") and the BUFFER_END type ("mat") on top of an
 * InitMediaBuilder. Any CTOException during the puts makes the factory log its arguments and
 * return null.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class BufferEndBuilder extends CTOMediaBuilder {

    private BufferEndBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static BufferEndBuilder createBufferEndBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition,
                                                          Integer indicatedBitrate, Integer observedBitrate) {
        BufferEndBuilder bufferEndBuilder = new BufferEndBuilder(initMediaBuilder);
        try {
            bufferEndBuilder.putVal("ppos", playerPosition);
            bufferEndBuilder.putVal("btrti", indicatedBitrate);
            bufferEndBuilder.putVal("btrto", observedBitrate);
            // The type is written last, so it is stored only if the three value puts succeed.
            bufferEndBuilder.putVal("mat", MediaEventType.BUFFER_END);
        } catch (CTOException e) {
            bufferEndBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition", "indicatedBitrate", "observedBitrate"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition, indicatedBitrate, observedBitrate}));
            return null;
        }
        return bufferEndBuilder;
    }

}
