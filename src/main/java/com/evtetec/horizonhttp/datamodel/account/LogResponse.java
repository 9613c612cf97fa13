/*
 * Holds the entries listed under skipped in a log reply; the list is null when the key is absent.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LogResponse {
    @SerializedName(value = "skipped")
    public ArrayList<LogModel> skipped;
}
