/*
 * Gson-mapped list item that nests further items under "items" and carries page identifiers, a
 * chosen track, an optional season number and a raw module type string. The string becomes a
 * ModuleType only when getModuleType is called. The nested list is shared with subclasses such as
 * ShowItemModel, which indexes into it.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.ModuleType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListItemModel extends BaseItemModel {
	private static final String TAG = ListItemModel.class.getSimpleName();

	@SerializedName("module_type")
	private String moduleTypeString;

	@SerializedName("page_id")
	private String pageId;

	@SerializedName("page_type")
	private String pageType;

	/**
	 * A primitive int, so it reads 0 when the key is absent; seasonNumber below is an Integer and
	 * stays null instead.
	 */
	@SerializedName("chosen_track")
	private int chosenTrack;

	@SerializedName("season_number")
	private Integer seasonNumber;

	/**
	 * Protected so subclasses can read it directly; it starts as an empty list, but setItems can
	 * replace it with null.
	 */
	@SerializedName("items")
	protected ArrayList<BaseItemModel> items = new ArrayList<BaseItemModel>();

	public ArrayList<BaseItemModel> getItems() {
		return items;
	}

	public void setItems(ArrayList<BaseItemModel> items) {
		this.items = items;
	}

	public String getModuleTypeString() {
		return moduleTypeString;
	}

	public void setModuleTypeString(String moduleType) {
		this.moduleTypeString = moduleType;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public int getChosenTrack() {
		return chosenTrack;
	}

	public void setChosenTrack(int chosenTrack) {
		this.chosenTrack = chosenTrack;
	}

	public Integer getSeasonNumber() {
		return seasonNumber;
	}

	public void setSeasonNumber(Integer seasonNumber) {
		this.seasonNumber = seasonNumber;
	}

	public ModuleType getModuleType() {
		return ModuleType.fromString(moduleTypeString);
	}
}
