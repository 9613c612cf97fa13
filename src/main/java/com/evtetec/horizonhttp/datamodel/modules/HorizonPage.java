/*
 * Gson model of a content page holding its id, name, content path, page type and ordered module
 * list. setItems lets callers replace the modules after parsing.
 */
package com.evtetec.horizonhttp.datamodel.modules;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A content page: its modules, in order. cached is set by the caller, not read from the JSON.
 */
public class HorizonPage extends BaseModel {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("content_path")
    private String contentPath;
    @SerializedName("page_type")
    private String pageType;
    /**
     * Starts as an empty list. If the JSON sends "items": null, Gson sets the field to null, so
     * getItems can still return null.
     */
    @SerializedName("items")
    private List<BaseModuleModel> items = new ArrayList<>();

    /**
     * Marked transient, so Gson neither reads nor writes it. With no getter here, only setCached
     * changes it.
     */
    private transient boolean cached;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContentPath() {
        return contentPath;
    }

    public String getPageType() {
        return pageType;
    }

    public List<BaseModuleModel> getItems() {
        return items;
    }

    public void setItems(List<BaseModuleModel> items) {
        this.items = items;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }
}
