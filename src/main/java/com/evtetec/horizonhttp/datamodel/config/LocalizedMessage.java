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

    /** The text of the first data entry, as MessageHelper reads it; "" when there is none. */
    @Override
    public String toString() {
        return data != null && data.size() > 0 ? data.get(0).getText() : "";
    }
}
