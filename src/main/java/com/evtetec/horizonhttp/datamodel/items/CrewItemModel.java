/*
 * Gson model of a crew credit: a person's name and their role, each null when its key is absent.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

public class CrewItemModel extends BaseModel {
    @SerializedName("name")
    private String name;
    @SerializedName("role")
    private String role;

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }
}
