package com.evtetec.horizonhttp.datamodel.modules;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Search and popular results: a flat list of items of any type.
 */
public class HorizonSearchResultsPage extends BaseModel {
    @SerializedName("items")
    private List<BaseItemModel> items = new ArrayList<>();

    public List<BaseItemModel> getItems() {
        return items;
    }
}
