/*
 * Gson-mapped set of purchase identifiers: the current sku, product, pricing plan and subscriber
 * id, plus the previous sku and subscription id. Each field is left null when its key is absent.
 * oldSubscriptionId is an Integer rather than an int, so a missing value stays null instead of
 * becoming 0, which lets callers tell an absent previous subscription apart from an id of zero.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

public class SkusModel extends BaseModel {

	@SerializedName("old_sku")
	private String oldSku;

	@SerializedName("old_subscription_id")
	private Integer oldSubscriptionId;

	@SerializedName("sku")
	private String sku;

	@SerializedName("product_id")
	private String productId;

	@SerializedName("pricing_plan_id")
	private String pricingPlanId;

	@SerializedName("subscriber_id")
	private String subscriberId;

	public String getOldSku() {
		return oldSku;
	}

	public void setOldSku(String oldSku) {
		this.oldSku = oldSku;
	}

	public Integer getOldSubscriptionId() {
		return oldSubscriptionId;
	}

	public void setOldSubscriptionId(Integer oldSubscriptionId) {
		this.oldSubscriptionId = oldSubscriptionId;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPricingPlanId() {
		return pricingPlanId;
	}

	public void setPricingPlanId(String pricingPlanId) {
		this.pricingPlanId = pricingPlanId;
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}
}
