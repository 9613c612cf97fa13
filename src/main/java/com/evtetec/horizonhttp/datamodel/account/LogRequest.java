/*
 * Wraps log entries in a JSON object under the key data; the constructor starts the list with
 * exactly one entry.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LogRequest {
    @SerializedName(value = "data")
    public ArrayList<LogModel> data = new ArrayList<>();

    public LogRequest(LogModel log) {
        this.data.add(log);
    }
}
