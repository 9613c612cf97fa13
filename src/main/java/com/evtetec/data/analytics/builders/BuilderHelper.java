/*
 * Holds the shared values that CTOBuilder.build reads through these getters and passes to
 * createEvent, so they should be set before build runs; a field never set stays null and is passed
 * on as null.
 */
package com.evtetec.data.analytics.builders;

import android.content.Context;

/**
 * Helper class used to hold shared information (context, sequence number, app level, timestamp)
 * necessary for building an event.
 *
 */
public class BuilderHelper {
    /**
     * Used by createEvent only to work out the event's online flag.
     */
    private Context _context;
    private Long eventSequenceNum;
    private Integer appLevel;
    /**
     * Copied unchanged into the event; nothing here fills in the current time.
     */
    private Long eventTimeStamp;

    public void setContext(Context context) {
        _context = context;
    }

    public void setEventSequenceNum(Long eventSequenceNum) {
        this.eventSequenceNum = eventSequenceNum;
    }

    public void setAppLevel(Integer appLevel) {
        this.appLevel = appLevel;
    }

    public Context getContext() {
        return _context;
    }

    public Long getEventSequenceNum() {
        return eventSequenceNum;
    }

    public Integer getAppLevel() {
        return appLevel;
    }

    public Long getEventTimeStamp() {
        return eventTimeStamp;
    }

    public void setEventTimeStamp(Long eventTimeStamp) {
        this.eventTimeStamp = eventTimeStamp;
    }
}
