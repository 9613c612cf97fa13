package com.evtetec.horizonhttp.datamodel;

/**
 * The OpenID Connect user info of a Google sign-in. Nothing reads its fields.
 */
public class OpenIdAppAuthUserModel extends BaseModel {
}
