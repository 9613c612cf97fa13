/*
 * Gson-mapped result of a device removal that lists successful and failed entries as plain string
 * arrays; either array stays null when its key is absent.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

public class RemovedDevicesModel extends BaseModel {

	@SerializedName("successes")
	public String[] successes;

	@SerializedName("fails")
	public String[] fails;
}
