/*
 * Builds a rollback media event from an InitMediaBuilder. The factory stores the player position
 * under "ppos" and the number of seconds rolled back under "sr", and then stores ROLLBACK under
 * "mat". If any put throws CTOException, all three argument names and values are logged and the
 * factory returns null.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory methods to create and configure
 * a RollbackBuilder instance.
 */
public class RollbackBuilder extends CTOMediaBuilder {

    /**
     * Private, so instances come only from the factory.
     */
    private RollbackBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static RollbackBuilder createRollbackBuilder(InitMediaBuilder initMediaBuilder,
                                                        Float playerPosition,
                                                        Integer secondsRollback) {
        RollbackBuilder builder = new RollbackBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            // The rollback amount is an Integer count of seconds, kept separate from the Float
            // player position.
            builder.putVal("sr", secondsRollback);
            builder.putVal("mat", MediaEventType.ROLLBACK);
        } catch (CTOException ex) {
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition", "secondsRollback"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition, secondsRollback));
            builder = null;
        }
        return builder;
    }

}
