/*
 * Gson-mapped description of content to be fetched separately: a type, a callback path and body,
 * an async id, and a list of items read from "fallback_items". It nests CallbackBodyModel for the
 * request parameters and is itself reached through BaseModuleModel.getAsyncData.
 */
package com.evtetec.horizonhttp.datamodel.modules;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AsyncModel extends BaseModel {

	@SerializedName("type")
	private String type;

	@SerializedName("callback_path")
	private String callbackPath;

	@SerializedName("callback_body")
	private CallbackBodyModel callbackBody;

	@SerializedName("async_id")
	private String asyncId;

	/**
	 * Starts as an empty list, so callers can iterate it when the key is absent, unless
	 * setFallbackItems replaces it with null.
	 */
	@SerializedName("fallback_items")
	private ArrayList<BaseItemModel> fallbackItems = new ArrayList<BaseItemModel>();

	public String getCallbackPath() {
		return callbackPath;
	}

	public void setCallbackPath(String callbackPath) {
		this.callbackPath = callbackPath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public CallbackBodyModel getCallbackBody() {
		return callbackBody;
	}

	public void setCallbackBody(CallbackBodyModel callbackBody) {
		this.callbackBody = callbackBody;
	}

	public String getAsyncId() {
		return asyncId;
	}

	public void setAsyncId(String asyncId) {
		this.asyncId = asyncId;
	}

	public ArrayList<BaseItemModel> getFallbackItems() {
		return fallbackItems;
	}

	public void setFallbackItems(ArrayList<BaseItemModel> fallbackItems) {
		this.fallbackItems = fallbackItems;
	}
}
