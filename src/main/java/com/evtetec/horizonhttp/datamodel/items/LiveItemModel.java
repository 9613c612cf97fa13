/*
 * Item type with no fields of its own, kept as a distinct subtype of BaseItemModel.
 */
package com.evtetec.horizonhttp.datamodel.items;

public class LiveItemModel extends BaseItemModel {


	public LiveItemModel() {
		super();
	}
}
