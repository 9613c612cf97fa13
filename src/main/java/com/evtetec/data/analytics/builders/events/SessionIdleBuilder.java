/*
 * Builds a session-idle event with low priority. The single required return timestamp is stored
 * through putVal, and a failure logs the value and yields null.
 */
package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.common.Priority;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

public class SessionIdleBuilder extends CTOBuilder {

    
    /**
     * LOW priority is fixed at construction, so callers cannot obtain an idle builder without it.
     */
    private SessionIdleBuilder() {
        super();
        this.eventType = EventType.SESSION_IDLE;
        this.priority = Priority.LOW;
    }
    
    public static SessionIdleBuilder createSessionIdleBuilder(Long sessionReturnTimestamp) {
        SessionIdleBuilder sessionIdleBuilder = new SessionIdleBuilder();
        try {
            sessionIdleBuilder.putVal("rets", sessionReturnTimestamp);
        } catch (CTOException e) {
            // The value is logged under the label "timestamp" in a one-element list.
            sessionIdleBuilder.logInvalidParameters(Arrays.asList("timestamp"), Arrays.asList(sessionReturnTimestamp));
            return null;
        }
        return sessionIdleBuilder;
    }
    
}
