/*
 * Module that adds one secondary name string, read from "name_secondary", to everything
 * BaseModuleModel maps.
 */
package com.evtetec.horizonhttp.datamodel.modules;

import com.google.gson.annotations.SerializedName;

public class EndCardListModuleModel extends BaseModuleModel {

	@SerializedName("name_secondary")
	private String nameSecondary;

	public String getNameSecondary() {
		return nameSecondary;
	}

	public void setNameSecondary(String nameSecondary) {
		this.nameSecondary = nameSecondary;
	}
}
