/*
 * Builds a bookmark media event on top of an InitMediaBuilder. The factory stores the player
 * position under "ppos", the current page under "bcp" and the BOOKMARK type under "mat". If any
 * putVal throws CTOException, the factory logs each argument by name and returns null, so callers
 * must check for null.
 */
package com.evtetec.data.analytics.builders.media.book;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.builders.media.standard.InitMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class BookmarkBuilder extends CTOMediaBuilder {

    private BookmarkBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static BookmarkBuilder createBookmarkBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition, String bookCurrentPage) {
        BookmarkBuilder bookmarkBuilder = new BookmarkBuilder(initMediaBuilder);
        try {
            bookmarkBuilder.putVal("ppos", playerPosition);
            bookmarkBuilder.putVal("bcp", bookCurrentPage);
            bookmarkBuilder.putVal("mat", MediaEventType.BOOKMARK);
        } catch (CTOException e) {
            // Names and values are matched by position, so both lists must keep the same order and
            // length.
            bookmarkBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition", "bookCurrentPage"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition, bookCurrentPage}));
            return null;
        }
        return bookmarkBuilder;
    }

}
