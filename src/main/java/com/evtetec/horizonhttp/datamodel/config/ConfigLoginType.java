package com.evtetec.horizonhttp.datamodel.config;

import com.evtetec.horizonhttp.datamodel.BaseModel;

/**
 * One allowed login; its type is one of the names in Type.
 */
public class ConfigLoginType extends BaseModel {
    public enum Type {
        oneIdSignin,
        oneIdSignup,
        facebookSignin,
        facebookSignup,
        googleSignin,
        googleSignup
    }

    private String type;

    public String getType() {
        return type;
    }
}
