package com.evtetec.id.android.log;

/**
 * Field names of the events sent to the remote log.
 */
public interface DIDEventParams {
    String EVENT_NAME = "event";
    String CORRELATION_ID = "correlation_id";
    String CONVERSATION_ID = "conversation_id";
    String DURATION_MS = "duration_ms";
    String SUCCESS = "success";
    String ERROR_CODE = "error_code";
    String ERROR_CATEGORY = "error_category";
    String INFO = "info";
}
