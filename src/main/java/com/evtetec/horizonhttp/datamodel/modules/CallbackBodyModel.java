/*
 * Gson-mapped parameter set for an async callback request: id lists for characters, properties and
 * publishers, content sub types, content types, a product, a recommendation type, a limit and a
 * list of portal ids. It is reached through AsyncModel.getCallbackBody.
 */
package com.evtetec.horizonhttp.datamodel.modules;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CallbackBodyModel extends BaseModel {
	/**
	 * This list and the other raw ArrayLists here hold generic values: JSON strings become String,
	 * objects become maps, and numbers become Double under Gson's default number policy, so
	 * callers must cast each element accordingly.
	 */
	@SerializedName("character_ids")
	private ArrayList characterIds;
	@SerializedName("content_sub_types")
	private ArrayList contentSubTypes;
	@SerializedName("property_ids")
	private ArrayList propertyIds;
	@SerializedName("product")
	private String product;
	@SerializedName("publisher_ids")
	private ArrayList publisherIds;
	/**
	 * Primitive, so it reads 0 when the key is absent.
	 */
	@SerializedName("limit")
	private int limit;
	@SerializedName("recommendation_type")
	private String recommendationType;
	@SerializedName("content_types")
	private ArrayList<String> contentTypes;
	@SerializedName("portal_id")
	private ArrayList<String> portalId;

	public ArrayList getPropertyIds() {
		return propertyIds;
	}

	public void setPropertyIds(ArrayList propertyIds) {
		this.propertyIds = propertyIds;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public ArrayList getContentSubTypes() {
		return contentSubTypes;
	}

	public void setContentSubTypes(ArrayList contentSubTypes) {
		this.contentSubTypes = contentSubTypes;
	}

	public ArrayList getPublisherIds() {
		return publisherIds;
	}

	public void setPublisherIds(ArrayList publisherIds) {
		this.publisherIds = publisherIds;
	}
	public String getRecommendationType() {
		return recommendationType;
	}

	public void setRecommendationType(String recommendationType) {
		this.recommendationType = recommendationType;
	}

	public ArrayList<String> getContentTypes() {
		return contentTypes;
	}

	public void setContentTypes(ArrayList<String> contentTypes) {
		this.contentTypes = contentTypes;
	}

	public ArrayList getCharacterIds() {
		return characterIds;
	}

	public void setCharacterIds(ArrayList characterIds) {
		this.characterIds = characterIds;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}


	public ArrayList<String> getPortalId() {
		return portalId;
	}

	public void setPortalId(ArrayList<String> portalId) {
		this.portalId = portalId;
	}
}
