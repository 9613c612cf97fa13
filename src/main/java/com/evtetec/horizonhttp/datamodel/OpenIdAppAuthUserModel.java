package com.evtetec.horizonhttp.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * The OpenID Connect user info of a Google sign-in.
 */
public class OpenIdAppAuthUserModel extends BaseModel {
    @SerializedName("sub")
    private String sub;
    @SerializedName("email")
    private String email;
    @SerializedName("given_name")
    private String givenName;
    @SerializedName("family_name")
    private String familyName;
}
