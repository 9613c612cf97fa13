/*
 * Builds a page-turn media event. The factory stores the player position, current page, next page
 * and automatic-turn flag under "ppos", "bcp", "bnp" and "bap", then tags the event CHANGE_PAGE
 * under "mat". A CTOException from any put ends the sequence, the arguments are logged and null is
 * returned.
 */
package com.evtetec.data.analytics.builders.media.book;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.builders.media.standard.InitMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class ChangePageBuilder extends CTOMediaBuilder {

    private ChangePageBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static ChangePageBuilder createChangePageBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition,
                                                            String bookCurrentPage, String bookNextPage, Boolean isAutomatic) {
        ChangePageBuilder changePageBuilder = new ChangePageBuilder(initMediaBuilder);
        try {
            changePageBuilder.putVal("ppos", playerPosition);
            changePageBuilder.putVal("bcp", bookCurrentPage);
            changePageBuilder.putVal("bnp", bookNextPage);
            changePageBuilder.putVal("bap", isAutomatic);
            changePageBuilder.putVal("mat", MediaEventType.CHANGE_PAGE);
        } catch (CTOException e) {
            // Adding a parameter means extending both lists at the same index: the five names here
            // line up with the five values on the next line.
            changePageBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition", "bookCurrentPage", "bookNextPage", "isAutomatic"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition, bookCurrentPage, bookNextPage, isAutomatic}));
            return null;
        }
        return changePageBuilder;
    }

}
