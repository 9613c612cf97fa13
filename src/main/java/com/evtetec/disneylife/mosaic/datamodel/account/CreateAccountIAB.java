/*
 * Holds a refresh token and swid under the JSON keys "disid_refresh_token" and "swid". It can be
 * built directly or parsed from JSON with fromJson. toString prefixes the class name to the
 * inherited toJson output.
 */
package com.evtetec.disneylife.mosaic.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseDataModel;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CreateAccountIAB extends BaseDataModel {
    private static final String TAG = CreateAccountIAB.class.getSimpleName();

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

    public CreateAccountIAB(String disidRefreshToken, String swid){
        this.disidRefreshToken = disidRefreshToken;
        this.swid = swid;
    }

    /**
     * Creates a new Gson for each call. Keys absent from the JSON leave the matching fields null.
     */
    public static CreateAccountIAB fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, CreateAccountIAB.class);
    }

    @Override
    public String toString(){
        return TAG + ": " + this.toJson();
    }

}
