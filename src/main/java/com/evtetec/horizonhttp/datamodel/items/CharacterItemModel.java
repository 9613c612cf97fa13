/*
 * Adds a character's images, a supporting flag and a background colour to the base item fields,
 * reading each from a snake-case JSON key through @SerializedName. The accessors only read and
 * write the fields.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.BackgroundColorModel;
import com.google.gson.annotations.SerializedName;

public class CharacterItemModel extends BaseItemModel {
    private static final String TAG = CharacterItemModel.class.getSimpleName();
    @SerializedName(value = "character_image")
    private String characterImage;

    @SerializedName(value = "character_image_display")
    private String characterImageDisplay;

    /**
     * Is a primitive, so when the is_supporting key is absent the field stays false. A missing key
     * cannot be told apart from an explicit false.
     */
    @SerializedName(value = "is_supporting")
    private boolean isSupporting;

    /**
     * Reads the mobile_character_card_image key. The getter and setter drop the mobile prefix from
     * that name.
     */
    @SerializedName(value = "mobile_character_card_image")
    private String characterCardImage;

    /**
     * Is deserialized as a nested BackgroundColorModel. It stays null when the key is missing.
     */
    @SerializedName(value = "background_color")
    private BackgroundColorModel backgroundColor;

    public String getCharacterImage() {
        return characterImage;
    }

    public void setCharacterImage(String characterImage) {
        this.characterImage = characterImage;
    }

    public String getCharacterImageDisplay() {
        return characterImageDisplay;
    }

    public void setCharacterImageDisplay(String characterImageDisplay) {
        this.characterImageDisplay = characterImageDisplay;
    }

    public boolean isSupporting() {
        return isSupporting;
    }

    public void setIsSupporting(boolean isSupporting) {
        this.isSupporting = isSupporting;
    }

    public String getCharacterCardImage() {
        return characterCardImage;
    }

    public void setCharacterCardImage(String characterCardImage) {
        this.characterCardImage = characterCardImage;
    }

    public BackgroundColorModel getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(BackgroundColorModel backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
