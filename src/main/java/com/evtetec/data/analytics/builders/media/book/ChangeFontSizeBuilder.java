/*
 * Builds a font-size change media event on top of an InitMediaBuilder. It stores the player
 * position ("ppos"), the current and new font size ("cfs", "nfs") and the CHANGE_FONT_SIZE type
 * ("mat"). The four puts run in order inside one try, so a CTOException from any of them skips the
 * rest, and the factory returns null rather than a partly filled builder.
 */
package com.evtetec.data.analytics.builders.media.book;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.builders.media.standard.InitMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class ChangeFontSizeBuilder extends CTOMediaBuilder {

    private ChangeFontSizeBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static ChangeFontSizeBuilder createChangeFontSizeBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition, String currentFontSize, String newFontSize) {
        ChangeFontSizeBuilder changeFontSizeBuilder = new ChangeFontSizeBuilder(initMediaBuilder);
        try {
            changeFontSizeBuilder.putVal("ppos", playerPosition);
            changeFontSizeBuilder.putVal("cfs", currentFontSize);
            changeFontSizeBuilder.putVal("nfs", newFontSize);
            changeFontSizeBuilder.putVal("mat", MediaEventType.CHANGE_FONT_SIZE);
        } catch (CTOException e) {
            // Each parameter name is paired with its value by index, and the InitMediaBuilder
            // itself is included.
            changeFontSizeBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition", "currentFontSize", "newFontSize"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition, currentFontSize, newFontSize}));
            return null;
        }
        return changeFontSizeBuilder;
    }

}
