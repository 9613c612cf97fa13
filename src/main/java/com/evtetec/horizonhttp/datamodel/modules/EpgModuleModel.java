/*
 * Holds a typed list of EpgItemModel entries; it extends BaseModel directly, not BaseModuleModel,
 * so none of the module fields such as type, name or images are mapped here.
 */
package com.evtetec.horizonhttp.datamodel.modules;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.items.EpgItemModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EpgModuleModel extends BaseModel {

	@SerializedName("items")
	private ArrayList<EpgItemModel> items = new ArrayList<EpgItemModel>();

	public ArrayList<EpgItemModel> getItems() {
		return items;
	}

	public void setItems(ArrayList<EpgItemModel> items) {
		this.items = items;
	}
}
