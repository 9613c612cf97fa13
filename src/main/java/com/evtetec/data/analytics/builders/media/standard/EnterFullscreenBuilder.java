/*
 * Builds an enter-fullscreen media event that carries only the player position ("ppos") and the
 * ENTER_FULLSCREEN type ("mat") on top of the given InitMediaBuilder. It is created only through
 * the factory, which returns null after logging if either put throws CTOException.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class EnterFullscreenBuilder extends CTOMediaBuilder {

    private EnterFullscreenBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static EnterFullscreenBuilder createEnterFullscreenBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition) {
        EnterFullscreenBuilder enterFullscreenBuilder = new EnterFullscreenBuilder(initMediaBuilder);
        try {
            enterFullscreenBuilder.putVal("ppos", playerPosition);
            enterFullscreenBuilder.putVal("mat", MediaEventType.ENTER_FULLSCREEN);
        } catch (CTOException e) {
            // Both arguments are logged by name and value before the caller receives null.
            enterFullscreenBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition}));
            return null;
        }
        return enterFullscreenBuilder;
    }

}
