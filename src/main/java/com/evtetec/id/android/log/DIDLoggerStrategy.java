package com.evtetec.id.android.log;

import org.json.JSONObject;

/**
 * Turns a log event into the request of one remote log service.
 */
interface DIDLoggerStrategy {
    LogRequest createLogRequest(JSONObject event);
}
