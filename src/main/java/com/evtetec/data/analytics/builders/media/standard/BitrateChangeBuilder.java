/*
 * Builds a bitrate change media event from the player position, the indicated and observed
 * bitrates and an automatic flag. These are stored as "ppos", "btrti", "btrto" and "bta", and the
 * event is typed BITRATE_CHANGE under "mat". A CTOException from any put is logged with all five
 * arguments and makes the factory return null.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class BitrateChangeBuilder extends CTOMediaBuilder {

    private BitrateChangeBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    // Parent: InitMediaBuilder
    public static BitrateChangeBuilder createBitrateChangeBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition,
                                                                  Integer indicatedBitrate, Integer observedBitrate, Boolean isAutomatic) {
        BitrateChangeBuilder bitrateChangeBuilder = new BitrateChangeBuilder(initMediaBuilder);
        try {
            bitrateChangeBuilder.putVal("ppos", playerPosition);
            // Both bitrates are Integer and their keys differ only in the last letter ("btrti"
            // versus "btrto"), so argument order alone decides which value is indicated and which
            // is observed.
            bitrateChangeBuilder.putVal("btrti", indicatedBitrate);
            bitrateChangeBuilder.putVal("btrto", observedBitrate);
            bitrateChangeBuilder.putVal("bta", isAutomatic);
            bitrateChangeBuilder.putVal("mat", MediaEventType.BITRATE_CHANGE);
        } catch (CTOException e) {
            bitrateChangeBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition", "indicatedBitrate", "observedBitrate", "isAutomatic"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition, indicatedBitrate, observedBitrate, isAutomatic}));
            return null;
        }
        return bitrateChangeBuilder;
    }

}
