package com.evtetec.disneylife.mosaic.datamodel.account;

import com.evtetec.disneylife.mosaic.datamodel.JsonSerializable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Describes one purchasable plan as mapped by Gson from snake_case keys, including price and
 * billing cycle as unit/value pairs and a list of external references. getGoogleSku turns those
 * references into the store SKU, with a built-in fallback. toJson serializes with Gson, and
 * toString prefixes the class name.
 */
public class MembershipPlan implements JsonSerializable{
    private static final String TAG = MembershipPlan.class.getSimpleName();

    //google sku default to be used in case Mosaic API fails to return the SKU
    private static final String defaultGoogleSku = "gp.disney.disneylife.membershiptodisney";

    /**
     * Shared shape for the price and the billing cycle. The getters are named for price although
     * billingCycle uses the same type. The value is a boxed Double, so it can be null when the key
     * is missing.
     */
    public class UnitValue {
        @SerializedName("unit")
        private String unit;
        @SerializedName("value")
        private Double value;

        public String getPriceUnit() {
            return unit;
        }

        public void setPriceUnit(String unit) {
            this.unit = unit;
        }

        public Double getPriceValue() {
            return value;
        }

        public void setPriceValue(Double value) {
            this.value = value;
        }
    }
    @SerializedName("id")
    private String planId;
    @SerializedName("iap_type")
    private String iapType;
    @SerializedName("region")
    private String region;
    @SerializedName("pricing_plan_type")
    private String pricingPlanType;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("name")
    private String name;
    @SerializedName("price")
    private UnitValue price;
    @SerializedName("billing_cycle")
    private UnitValue billingCycle;
    /**
     * Package-private, unlike the other fields, so same-package code can reach it without the
     * accessors.
     */
    @SerializedName("external_references")
    ArrayList<String> externalReferences;

    public String getIapType() {
        return iapType;
    }

    public void setIapType(String iapType) {
        this.iapType = iapType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPricingPlanType() {
        return pricingPlanType;
    }

    public void setPricingPlanType(String pricingPlanType) {
        this.pricingPlanType = pricingPlanType;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UnitValue getPrice() {
        return price;
    }

    public void setPrice(UnitValue price) {
        this.price = price;
    }

    public UnitValue getBillingCycle() {
        return billingCycle;
    }

    public void setBillingCycle(UnitValue billingCycle) {
        this.billingCycle = billingCycle;
    }

    public ArrayList<String> getExternalReferences() {
        return externalReferences;
    }

    public void setExternalReferences(
            ArrayList<String> externalReferences) {
        this.externalReferences = externalReferences;
    }

    /**
     * Looks only at the first reference. A null or empty list gives the default. ["abc", "x"]
     * gives "abc". ["", "x"] or [null, "x"] gives the default rather than "x".
     */
    public String getGoogleSku() {
        String sku = defaultGoogleSku;
        if(externalReferences!=null && externalReferences.size()>0) {
            sku = externalReferences.get(0);
            if(sku==null || sku.isEmpty()) {
                sku = defaultGoogleSku;
            }
        }
        return sku;
    }

    @Override
    public String toJson() {
        // Gson skips static fields, so TAG and the default SKU never appear in the output.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public String toString(){
        return TAG + ": " + this.toJson();
    }
}
