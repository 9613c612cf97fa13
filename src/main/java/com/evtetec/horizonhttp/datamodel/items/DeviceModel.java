/*
 * Holds a device's name, creation time and type. RESPONSE_FIELDS lists the same three names as the
 * fields, so a response selected with it fills each field.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.BaseModel;

public class DeviceModel extends BaseModel {
    public static final String RESPONSE_FIELDS = "name, createdOn, type";
    private String name;
    private String createdOn;
    private String type;

    public String getDeviceName() {
        return name;
    }

    /**
     * Returns createdOn unchanged, as the original string.
     */
    public String getDateAdded() {
        return createdOn;
    }

    public String getType() {
        return type;
    }
}
