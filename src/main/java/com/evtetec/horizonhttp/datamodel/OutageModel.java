/*
 * Gson-bound holder for an outage flag and message; absent keys leave outage false and message
 * null.
 */
package com.evtetec.horizonhttp.datamodel;

import com.google.gson.annotations.SerializedName;

public class OutageModel extends BaseModel
{
    @SerializedName("outage")
    private boolean outage;
    @SerializedName("message")
    private String message;

    public boolean isOutage()
    {
        return outage;
    }

    public String getMessage()
    {
        return message;
    }
}
