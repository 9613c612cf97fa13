package com.evtetec.horizonhttp.datamodel.account;

/**
 * Does not extend GraphQlBaseResponseModel. getStatus reads data.marketingModel.status directly,
 * with no fallback for a missing level.
 */
public class MarketingMaterialsResponseModel {
    final static String RESPONSE_FIELDS = "status";

    private MarketingMaterialResponseData data;

    public String getStatus() {
        return this.getMarketingModel().status;
    }

    private MarketingModel getMarketingModel() {
        return data.marketingModel;
    }

    private static class MarketingMaterialResponseData {
        private MarketingModel marketingModel;
    }

    private static class MarketingModel {
        private String status;
    }
}
