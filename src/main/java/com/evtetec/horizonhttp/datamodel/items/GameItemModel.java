/*
 * Adds a URL and a coupon-redeemed flag to the base item. The flag comes from coupon_is_redeemed
 * and defaults to false when that key is absent.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.google.gson.annotations.SerializedName;

public class GameItemModel extends BaseItemModel {
    @SerializedName(value = "coupon_is_redeemed")
    private boolean isRedeemed;

    @SerializedName(value = "url")
    private String url;

    public boolean isRedeemed() {
        return isRedeemed;
    }

    public void setIsRedeemed(boolean isRedeemed) {
        this.isRedeemed = isRedeemed;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
