/*
 * Builds a playhead-update media event from an InitMediaBuilder. The factory stores the player
 * position under "ppos" and the observed bitrate under "btrto", and then stores UPDATE_PLAYHEAD
 * under "mat". If any put throws CTOException, all three argument names and values are logged and
 * the factory returns null instead of a builder.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory methods to create and configure
 * an UpdatePlayheadBuilder instance.
 */
public class UpdatePlayheadBuilder extends CTOMediaBuilder {

    /**
     * Private, so the static factory is the only way to create one.
     */
    private UpdatePlayheadBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static UpdatePlayheadBuilder createUpdatePlayheadBuilder(InitMediaBuilder initMediaBuilder,
                                                                    Float playerPosition,
                                                                    Integer observedBitrate) {

        UpdatePlayheadBuilder builder = new UpdatePlayheadBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            // This uses the same "btrto" key that PercentReachedBuilder uses for the observed
            // bitrate. No indicated bitrate is recorded here.
            builder.putVal("btrto", observedBitrate);
            builder.putVal("mat", MediaEventType.UPDATE_PLAYHEAD);
        } catch (CTOException ex) {
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition", "observedBitrate"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition, observedBitrate));
            builder = null;
        }
        return builder;
    }

}
