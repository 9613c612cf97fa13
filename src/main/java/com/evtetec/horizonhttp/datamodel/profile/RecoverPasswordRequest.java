/*
 * Request body for password recovery; Gson writes its single final field as {"email": ...}.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

public class RecoverPasswordRequest extends BaseModel {
    @SerializedName("email")
    private final String email;

    public RecoverPasswordRequest(String email) {
        this.email = email;
    }
}
