/*
 * Image layer data read from JSON: an image URL, an aspect ratio held as a StringNumModel, and an
 * optional blur, on top of the color layer fields.
 */
package com.evtetec.horizonhttp.datamodel.multiplane;

import com.evtetec.horizonhttp.datamodel.StringNumModel;
import com.google.gson.annotations.SerializedName;

public class ImageLayerItemModel extends ColorLayerItemModel
{
    @SerializedName("image_url")
    private String imageUrl;

    /**
     * Starts as a new StringNumModel, so getAspect is not null when aspect_ratio is absent, unless
     * setAspect is later given null.
     */
    @SerializedName("aspect_ratio")
    private StringNumModel aspect = new StringNumModel();

    @SerializedName("blur")
    public Float blur;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public StringNumModel getAspect() {
        return aspect;
    }

    public void setAspect(StringNumModel aspect) {
        this.aspect = aspect;
    }
}
