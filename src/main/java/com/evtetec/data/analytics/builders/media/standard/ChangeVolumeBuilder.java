/*
 * Builds a volume change media event. It stores the player position under "ppos", the new volume
 * level under "v" and the CHANGE_VOLUME type under "mat". The factory logs the three arguments and
 * returns null if any put throws CTOException.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class ChangeVolumeBuilder extends CTOMediaBuilder {

    private ChangeVolumeBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static ChangeVolumeBuilder createChangeVolumeBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition, Integer volumeLevel) {
        ChangeVolumeBuilder changeVolumeBuilder = new ChangeVolumeBuilder(initMediaBuilder);
        try {
            changeVolumeBuilder.putVal("ppos", playerPosition);
            changeVolumeBuilder.putVal("v", volumeLevel);
            changeVolumeBuilder.putVal("mat", MediaEventType.CHANGE_VOLUME);
        } catch (CTOException e) {
            // Names and values stay aligned by index; the half-built builder is discarded after
            // logging.
            changeVolumeBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition", "volumeLevel"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition, volumeLevel}));
            return null;
        }
        return changeVolumeBuilder;
    }

}
