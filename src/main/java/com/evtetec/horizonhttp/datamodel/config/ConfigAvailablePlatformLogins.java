package com.evtetec.horizonhttp.datamodel.config;

import com.evtetec.horizonhttp.datamodel.BaseModel;

import java.util.List;

/**
 * The ways of signing in and up that the config allows on this platform.
 */
public class ConfigAvailablePlatformLogins extends BaseModel {
    private List<ConfigLoginType> loginType;

    public List<ConfigLoginType> getLoginType() {
        return loginType;
    }
}
