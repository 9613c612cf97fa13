/*
 * Gson model of one button of a localized message, holding only its label string, null when
 * absent.
 */
package com.evtetec.horizonhttp.datamodel.config;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

public class LocalizedButton extends BaseModel {
    @SerializedName("label")
    private String label;

    public String getLabel() {
        return label;
    }
}
