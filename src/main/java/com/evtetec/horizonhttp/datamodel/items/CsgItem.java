/*
 * Holds the availability and pricing identifiers of one item, read from snake-case JSON keys.
 * Missing numeric or boolean keys leave 0 or false, because the fields are primitives.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

public class CsgItem extends BaseModel {

    @SerializedName(value = "core_id")
    private String coreId;

    @SerializedName(value = "is_available")
    private boolean isAvailable;

    /**
     * Is an int, so a JSON value that is not an integer fails to parse instead of being kept as
     * text.
     */
    @SerializedName(value = "product_id")
    private int productId;

    @SerializedName(value = "pricing_plan_id")
    private int pricingPlanId;

    public String getCoreId() {
        return coreId;
    }

    public void setCoreId(String coreId) {
        this.coreId = coreId;
    }

    public int getPricingPlanId() {
        return pricingPlanId;
    }

    public void setPricingPlanId(int pricingPlanId) {
        this.pricingPlanId = pricingPlanId;
    }

    public boolean getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
