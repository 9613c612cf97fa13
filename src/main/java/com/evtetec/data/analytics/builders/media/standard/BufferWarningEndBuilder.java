/*
 * Builds a buffer-warning-end media event. It stores the player position ("ppos"), the indicated
 * bitrate ("btrti"), the observed bitrate ("btrto") and the BUFFER_WARNING_END type ("mat"). A
 * CTOException from any put skips the remaining puts, logs every argument with its name and yields
 * null.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class BufferWarningEndBuilder extends CTOMediaBuilder {

    private BufferWarningEndBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static BufferWarningEndBuilder createBufferWarningEndBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition,
                                                                        Integer indicatedBitrate, Integer observedBitrate) {
        BufferWarningEndBuilder bufferWarningEndBuilder = new BufferWarningEndBuilder(initMediaBuilder);
        try {
            bufferWarningEndBuilder.putVal("ppos", playerPosition);
            bufferWarningEndBuilder.putVal("btrti", indicatedBitrate);
            bufferWarningEndBuilder.putVal("btrto", observedBitrate);
            bufferWarningEndBuilder.putVal("mat", MediaEventType.BUFFER_WARNING_END);
        } catch (CTOException e) {
            // Both lists carry four entries in the same order as the factory parameters; adding
            // one means extending both at the same position.
            bufferWarningEndBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition", "indicatedBitrate", "observedBitrate"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition, indicatedBitrate, observedBitrate}));
            return null;
        }
        return bufferWarningEndBuilder;
    }

}
