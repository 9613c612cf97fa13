package com.evtetec.id.android.log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One timed event: its name, start time, ids and the codes gathered until it is logged.
 */
public class DIDTrackerContext {

    final String eventName;
    final String correlationId;
    final String conversationId;
    final long startTime = System.currentTimeMillis();
    private final Map<String, String> reportingValues;
    final List<String> errorCodes = new ArrayList<>();
    final List<String> errorCategories = new ArrayList<>();
    final List<String> infoCodes = new ArrayList<>();

    DIDTrackerContext(String eventName, String correlationId, String conversationId, Map<String, String> reportingValues) {
        this.eventName = eventName;
        this.correlationId = correlationId;
        this.conversationId = conversationId;
        this.reportingValues = reportingValues;
    }

    /**
     * Adds whichever of the codes are given.
     */
    public synchronized void appendCodes(String errorCode, String errorCategory, String infoCode) {
        if (errorCode != null) {
            errorCodes.add(errorCode);
        }
        if (errorCategory != null) {
            errorCategories.add(errorCategory);
        }
        if (infoCode != null) {
            infoCodes.add(infoCode);
        }
    }

    /**
     * The ids of this event and the session's reporting values, sent along with service calls.
     */
    public Map<String, String> getCurrentSessionIdsAndReporting() {
        Map<String, String> values = new HashMap<>(reportingValues);
        values.put("correlation-id", correlationId);
        values.put("conversation-id", conversationId);
        return values;
    }
}
