package com.evtetec.horizonhttp.datamodel.account;

/**
 * Does not extend GraphQlBaseResponseModel. getStatus reads data.subscribeMarketingMaterials.status directly,
 * with no fallback for a missing level.
 */
public class MarketingMaterialsResponseModel {
    final static String RESPONSE_FIELDS = "status";

    private MarketingMaterialResponseData data;

    public String getStatus() {
        return this.getMarketingModel().status;
    }

    private MarketingModel getMarketingModel() {
        return data.subscribeMarketingMaterials;
    }

    private static class MarketingMaterialResponseData {
        private MarketingModel subscribeMarketingMaterials;
    }

    private static class MarketingModel {
        private String status;
    }
}
