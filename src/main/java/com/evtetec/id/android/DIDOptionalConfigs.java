/*
 * Holds an insertion-ordered map of reporting key/value pairs that is built only through the
 * nested builder. mergedWith combines it with per-call options, and toJSON writes it under a
 * "reporting" key.
 */
package com.evtetec.id.android;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Options sent with each request of a session; the reporting values go with every call to the
 * guest service.
 */
public class DIDOptionalConfigs {

    private final Map<String, String> reportingValues;

    private DIDOptionalConfigs(Map<String, String> reportingValues) {
        this.reportingValues = reportingValues;
    }

    /**
     * Returns the internal map itself, so a caller that modifies it changes these options.
     */
    public Map<String, String> getReportingValues() {
        return reportingValues;
    }

    /**
     * These options with the other's values over them.
     */
    DIDOptionalConfigs mergedWith(DIDOptionalConfigs other) {
        // Copies first so neither input is modified. On a duplicate key the other's value wins, so
        // {a=1,b=2} merged with {b=3} gives {a=1,b=3}, and a null other yields a plain copy.
        Map<String, String> merged = new LinkedHashMap<>(reportingValues);
        if (other != null) {
            merged.putAll(other.reportingValues);
        }
        return new DIDOptionalConfigs(merged);
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("reporting", new JSONObject(reportingValues));
        return json;
    }

    public static class DIDOptionalConfigsBuilder {

        private final Map<String, String> reportingValues = new LinkedHashMap<>();

        public DIDOptionalConfigsBuilder addReportingValue(String key, String value) {
            reportingValues.put(key, value);
            return this;
        }

        public DIDOptionalConfigs build() {
            return new DIDOptionalConfigs(new LinkedHashMap<>(reportingValues));
        }
    }
}
