/*
 * Request body that Gson writes with the keys disid_refresh_token and swid. The constructor fills
 * both fields through the setters, and the getters and setters read or replace them afterwards.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

public class CreateAccountIABRequest extends BaseModel {

    @SerializedName("disid_refresh_token")
    private String disidRefreshToken;

    @SerializedName("swid")
    private String swid;

    public String getDisidRefreshToken() {
        return disidRefreshToken;
    }

    public void setDisidRefreshToken(String disidRefreshToken) {
        this.disidRefreshToken = disidRefreshToken;
    }

    public String getSwid() {
        return swid;
    }

    public void setSwid(String swid) {
        this.swid = swid;
    }

    public CreateAccountIABRequest(String disidRefreshToken, String swid) {
        setDisidRefreshToken(disidRefreshToken);
        setSwid(swid);
    }
}
