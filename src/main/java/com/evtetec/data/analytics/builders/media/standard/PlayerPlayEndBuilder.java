/*
 * Builds a play-end media event from an InitMediaBuilder. Unlike the other builders in this
 * package, it stores no player position, only PLAYER_PLAY_END under "mat". A CTOException from
 * that put is logged with the init builder and causes a null return.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

/**
 * Use this class' static factory methods to create and configure
 * a PlayerPlayEndBuilder instance.
 */
public class PlayerPlayEndBuilder extends CTOMediaBuilder {

    /**
     * Private, so the factory is the only way to create one.
     */
    private PlayerPlayEndBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static PlayerPlayEndBuilder createPlayerPlayEndBuilder(InitMediaBuilder initMediaBuilder) {
        PlayerPlayEndBuilder builder = new PlayerPlayEndBuilder(initMediaBuilder);
        try {
            builder.putVal("mat", MediaEventType.PLAYER_PLAY_END);
        } catch (CTOException ex) {
            // The only logged value is the init builder, so the list can be typed as
            // InitMediaBuilder rather than Serializable.
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder"),
                    Arrays.<InitMediaBuilder>asList(initMediaBuilder));
            builder = null;
        }
        return builder;
    }

}
