package com.evtetec.horizonhttp.datamodel.config;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

/**
 * Reply to ConfigInRegionRequestModel: {"data": {"config": {"inRegion": true}}}. False when the
 * reply carries no answer.
 */
public class ConfigInRegion extends GraphQlBaseResponseModel {
    private Data data;

    private static class Data {
        private Config config;
    }

    private static class Config {
        private boolean inRegion;
    }

    public boolean getInRegion() {
        return data != null && data.config != null && data.config.inRegion;
    }
}
