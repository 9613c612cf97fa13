/*
 * Builds a percent-reached media event from an InitMediaBuilder. The factory stores the player
 * position, the indicated bitrate under "btrti", the observed bitrate under "btrto" and the
 * percentage under "pr", and then stores PERCENT_REACHED under "mat". If any put throws
 * CTOException, all five argument names and values are logged and the factory returns null instead
 * of a builder.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory methods to create and configure
 * a PercentReachedBuilder instance.
 */
public class PercentReachedBuilder extends CTOMediaBuilder {

    /**
     * Private, so the factory is the only entry point.
     */
    private PercentReachedBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static PercentReachedBuilder createMediaPercentReachedBuilder(InitMediaBuilder initMediaBuilder,
                                                                         Float playerPosition,
                                                                         Integer indicatedBitrate,
                                                                         Integer observedBitrate,
                                                                         Integer percentReached) {
        PercentReachedBuilder builder = new PercentReachedBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            builder.putVal("btrti", indicatedBitrate);
            // "btrto" is the same key UpdatePlayheadBuilder uses for the observed bitrate, so both
            // events report it under one name.
            builder.putVal("btrto", observedBitrate);
            builder.putVal("pr", percentReached);
            // The event type is written only after all four caller values have been stored without
            // an exception.
            builder.putVal("mat", MediaEventType.PERCENT_REACHED);
        } catch (CTOException ex) {
            // The name list and the value list are in the same order, so each logged name lines up
            // with its value.
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition", "indicatedBitrate",
                    "observedBitrate", "percentReached"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition, indicatedBitrate, observedBitrate,
                            percentReached));
            builder = null;
        }
        return builder;
    }

}
