package com.evtetec.horizonhttp.datamodel.config;

import com.evtetec.horizonhttp.datamodel.BaseModel;

/**
 * One step of the config's rating system: its code (e.g. "pg") and its normalized level.
 */
public class ConfigRatingValue extends BaseModel {
    private String code;
    private int normalizedValue;

    public String getCode() {
        return code;
    }

    public int getNormalizedValue() {
        return normalizedValue;
    }
}
