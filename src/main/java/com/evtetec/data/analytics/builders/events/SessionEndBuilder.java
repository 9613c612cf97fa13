/*
 * Builds a session-end event marked with high priority. It has no required values, and both
 * timestamps are optional setters.
 */
package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.common.Priority;

public class SessionEndBuilder extends CTOBuilder {
    
    /**
     * Priority is set alongside the event type, so every session-end builder carries HIGH.
     */
    private SessionEndBuilder() {
        super();
        this.eventType = EventType.SESSION_END;
        this.priority = Priority.HIGH;
    }
    
    /**
     * Nothing is validated here, so this factory never returns null.
     */
    public static SessionEndBuilder createSessionEndBuilder() {
        return new SessionEndBuilder();
    }
    
    public void setSessionStartTimestamp(Long sessionStartTimestamp) {
        putOptionalVal("stts", sessionStartTimestamp);
    }
    
    public void setSessionEndTimestamp(Long sessionEndTimestamp) {
        putOptionalVal("edts", sessionEndTimestamp);
    }
}
