package com.evtetec.id.android.log;

import com.evtetec.id.android.DIDSessionConfig;

import org.json.JSONObject;

/**
 * The request format of each remote log service, by its host name: the event is posted as JSON
 * to https://{host}/log, or to {did.service.url}/log when that setting points the SDK's services
 * at another address.
 */
class DIDLoggerStrategyFactory {

    static DIDLoggerStrategy getLoggerStrategy(final String host) {
        return new DIDLoggerStrategy() {
            @Override
            public LogRequest createLogRequest(JSONObject event) {
                String base = System.getProperty(DIDSessionConfig.SERVICE_URL_PROPERTY);
                return new LogRequest((base != null ? base : "https://" + host) + "/log", "POST", event.toString());
            }
        };
    }
}
