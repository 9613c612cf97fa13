package com.evtetec.horizonhttp.datamodel.config;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A message of the old config's "localized_messages", looked up by its key.
 */
public class LocalizedMessage extends BaseModel {
    @SerializedName("title")
    private String title;
    @SerializedName("data")
    private ArrayList<LocalizedData> data;
    @SerializedName("buttons")
    private ArrayList<LocalizedButton> buttons;
    @SerializedName("background")
    private LocalizedImage background;

    public String getTitle() {
        return title;
    }

    public ArrayList<LocalizedData> getData() {
        return data;
    }

    public ArrayList<LocalizedButton> getButtons() {
        return buttons;
    }

    public LocalizedImage getBackground() {
        return background;
    }
}
