package com.evtetec.horizonhttp;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * REST reply carrying the server's status code and error code. A statusCode of 0 means the key was
 * absent.
 */
public class BaseResponseModel extends BaseModel {

    @SerializedName("status_code")
    public int statusCode;

    @SerializedName("error_code")
    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }
}
