package com.evtetec.horizonhttp.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * A two-colour background: start and end colours ("#rrggbb") and the gradient type ("linear" or
 * "radial").
 */
public class BackgroundColorModel extends BaseModel {
    @SerializedName("type")
    private String type;
    @SerializedName("start")
    private String start;
    @SerializedName("end")
    private String end;

    public String getType() {
        return type;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
