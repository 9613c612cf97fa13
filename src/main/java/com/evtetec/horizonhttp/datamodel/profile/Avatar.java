/*
 * Read-only avatar data mapped from JSON: an id, display and full-body character images, a
 * background image and a background color model. Only getters exist, so the values are set by
 * deserialization alone.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BackgroundColorModel;
import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * Avatar model POJO
 */
@SuppressWarnings("unused")
public class Avatar extends BaseModel {

    private static final String TAG = Avatar.class.getSimpleName();

    /**
     * The explicit null initializers match the Java defaults; each field stays null when its key
     * is absent from the JSON.
     */
    @SerializedName("character_image_display")
    private String characterImageDisplay = null;

    @SerializedName("character_image_full_body")
    private String characterImageFullBody = null;

    @SerializedName("id")
    private String id = null;

    @SerializedName("background_image")
    private String backgroundImage = null;

    /**
     * A nested JSON object, read through the BackgroundColorModel mapping.
     */
    @SerializedName("background_color")
    private BackgroundColorModel backgroundColor = null;

    public String getCharacterImageDisplay() {
        return characterImageDisplay;
    }

    public String getCharacterImageFullBody() {
        return characterImageFullBody;
    }

    public String getId() {
        return id;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public BackgroundColorModel getBackgroundColor() {
        return backgroundColor;
    }

}
