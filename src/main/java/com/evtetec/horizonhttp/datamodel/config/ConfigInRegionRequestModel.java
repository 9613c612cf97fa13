package com.evtetec.horizonhttp.datamodel.config;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;

/**
 * Asks whether the caller's region is served, for the product in the "product" header.
 */
public class ConfigInRegionRequestModel extends BaseModel implements IGraphQlRequestModel {
    private final String query = "query ConfigInRegion {config {inRegion}}";

    @Override
    public String getUrlTag() {
        return "inRegion";
    }
}
