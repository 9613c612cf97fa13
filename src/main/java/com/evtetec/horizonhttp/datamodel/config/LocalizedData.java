package com.evtetec.horizonhttp.datamodel.config;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One body of a localized message: its text and an image, or several images.
 */
public class LocalizedData extends BaseModel {
    @SerializedName("text")
    private String text;
    @SerializedName("image")
    private String image;
    @SerializedName("images")
    private ArrayList<LocalizedImage> images;

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<LocalizedImage> getImages() {
        return images;
    }
}
