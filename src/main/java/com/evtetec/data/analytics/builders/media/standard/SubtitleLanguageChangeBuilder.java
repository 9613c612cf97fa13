/*
 * Builds a subtitle-language-change media event from an InitMediaBuilder. The factory stores the
 * player position, the new subtitle language under "msl" and the previous one under "pmsl", and
 * then stores SUBTITLE_LANG_CHANGE under "mat". If any put throws CTOException, all four argument
 * names and values are logged and the factory returns null, so callers must check the result.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Use this class' static factory method to create and configure
 * a SubtitleLanguageChangeBuilder instance.
 */
public class SubtitleLanguageChangeBuilder extends CTOMediaBuilder {

    /**
     * Private, so the factory is the only entry point.
     */
    private SubtitleLanguageChangeBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static SubtitleLanguageChangeBuilder createSubtitleLanguageChangeBuilder(InitMediaBuilder initMediaBuilder,
                                                                                    Float playerPosition,
                                                                                    String currentSubtitleLang,
                                                                                    String previousSubtitleLang) {
        SubtitleLanguageChangeBuilder builder = new SubtitleLanguageChangeBuilder(initMediaBuilder);
        try {
            builder.putVal("ppos", playerPosition);
            // "msl" is the same key that InitMediaBuilder.setMediaSubtitleLanguage writes, so the
            // current language shares its name with the init-time setting.
            builder.putVal("msl", currentSubtitleLang);
            builder.putVal("pmsl", previousSubtitleLang);
            // The event type is written last, only after both language values have been stored.
            builder.putVal("mat", MediaEventType.SUBTITLE_LANG_CHANGE);
        } catch (CTOException ex) {
            builder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition",
                    "currentSubtitleLanguage", "previousSubtitleLanguage"),
                    Arrays.<Serializable>asList(initMediaBuilder, playerPosition, currentSubtitleLang,
                            previousSubtitleLang));
            builder = null;
        }
        return builder;
    }

}
