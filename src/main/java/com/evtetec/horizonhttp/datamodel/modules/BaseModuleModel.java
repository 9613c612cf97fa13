/*
 * Gson-mapped module that groups a list of items with display data: a name, several image strings,
 * a tile type, a limit, content types, an optional current-progress item and optional async data.
 * Module type and module content type are kept as raw strings and converted to ModuleType and
 * ModuleContentType on every getter call, with no caching, so changing a string through its setter
 * changes the next result. The module's position has no @SerializedName and starts at
 * UNKNOWN_MODULE_POSITION until setModulePosition is called.
 */
package com.evtetec.horizonhttp.datamodel.modules;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.ModuleType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BaseModuleModel extends BaseModel {

	/**
	 * Sentinel for modulePosition meaning no position has been assigned; -1 cannot clash with a
	 * zero-based index.
	 */
	public static final int UNKNOWN_MODULE_POSITION = -1;
	@SerializedName("type")
	private String type;

	@SerializedName("name")
	private String name;

	@SerializedName("background_image")
	private String backgroundImage;

	@SerializedName("foreground_image")
	private String foregroundImage;

	@SerializedName("mobile_background_image")
	private String mobileBackgroundImage;

	@SerializedName("tablet_background_image")
	private String tabletBackgroundImage;

	@SerializedName("logo_image")
	private String logoImage;

	@SerializedName("current_progress")
	private ProgressModel currentProgress;

	/**
	 * Starts empty, so getItems returns an empty list rather than null when the key is absent,
	 * unless setItems passes null.
	 */
	@SerializedName("items")
	private List<BaseItemModel> itemModels = new ArrayList<BaseItemModel>();

	/**
	 * Primitive, so it reads 0 when the key is absent.
	 */
	@SerializedName("limit")
	private int limit;

	@SerializedName("module_type")
	private String moduleTypeString;

	@SerializedName("module_content_type")
	private String moduleContentTypeString;

	/**
	 * Starts as an empty list for the same reason as itemModels.
	 */
	@SerializedName("content_types")
	private ArrayList<String> contentTypes = new ArrayList<String>();

	@SerializedName("async_data")
	private AsyncModel asyncData;

	@SerializedName("tile_type")
	private String tileType;

	public int getModulePosition() {
		return modulePosition;
	}

	public void setModulePosition(int modulePosition) {
		this.modulePosition = modulePosition;
	}

	/**
	 * Declared after its accessors, but its initializer still runs at construction, so a fresh
	 * instance reports -1 until setModulePosition stores a real index.
	 */
	private int modulePosition = UNKNOWN_MODULE_POSITION;

	public List<BaseItemModel> getItems() {
		return itemModels;
	}

	public void setItems(List<BaseItemModel> itemModels) {
		this.itemModels = itemModels;
	}

	public String getModuleTypeString() {
		return moduleTypeString;
	}

	public void setModuleTypeString(String moduleType) {
		this.moduleTypeString = moduleType;
	}

	/**
	 * Converts on each call, so the result always follows the current moduleTypeString.
	 */
	public ModuleType getModuleType() {
		return ModuleType.fromString(moduleTypeString);
	}

	public String getModuleContentTypeString() {
		return moduleContentTypeString;
	}

	public void setModuleContentTypeString(String moduleTypeContent) {
		this.moduleContentTypeString = moduleTypeContent;
	}

	public ModuleContentType getModuleContentType() {
		return ModuleContentType.fromString(moduleContentTypeString);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public ProgressModel getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(ProgressModel currentProgress) {
		this.currentProgress = currentProgress;
	}

	public String getLogoImage() {
		return logoImage;
	}

	public void setLogoImage(String logoImage) {
		this.logoImage = logoImage;
	}

	public ArrayList<String> getContentTypes() {
		return contentTypes;
	}

	public void setContentTypes(ArrayList<String> contentTypes) {
		this.contentTypes = contentTypes;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public AsyncModel getAsyncData() {
		return asyncData;
	}

	public void setAsyncData(AsyncModel asyncData) {
		this.asyncData = asyncData;
	}

	public String getTileType() {
		return tileType;
	}

	public void setTileType(String tileType) {
		this.tileType = tileType;
	}

	public String getForegroundImage() { return foregroundImage; }

	public void setForegroundImage(String image) { this.foregroundImage = image; }

	public String getMobileBackgroundImage() { return mobileBackgroundImage; }

	public void setMobileBackgroundImage(String mobileBackgroundImage) { this.mobileBackgroundImage = mobileBackgroundImage; }

	public String getTabletBackgroundImage() { return tabletBackgroundImage; }

	public void setTabletBackgroundImage(String tabletBackgroundImage) { this.tabletBackgroundImage = tabletBackgroundImage; }
}
