/*
 * Common base for content items read from JSON. It holds string fields for the id, images, type,
 * action, name, rating, path, descriptions and source type. It also holds a playback position, a
 * file size and a thumbnail ratio. Setters let callers overwrite some parsed values after parsing.
 * getModuleContentType turns the current type string into a ModuleContentType each time it is
 * called. SongItemModel in this package adds its own keys on top of these.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped item where each field takes the JSON key in its SerializedName. Absent keys leave
 * strings null and numeric fields 0.
 */
public class BaseItemModel extends BaseModel {
    @SerializedName(value = "id")
    private String id;

    @SerializedName(value = "background_image")
    private String backgroundImage;

    @SerializedName(value = "mobile_background_image")
    private String mobileBackgroundImage;

    @SerializedName(value = "thumbnail")
    private String thumbnail;

    /**
     * getModuleContentType derives its result from this field, so calling setType also changes
     * what that method returns.
     */
    @SerializedName(value = "type")
    private String type;

    @SerializedName(value = "action")
    private String action;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "rating")
    private String rating;

    @SerializedName(value = "content_path")
    private String contentPath;

    @SerializedName(value = "description")
    private String description;

    @SerializedName(value = "short_description")
    private String shortDescription;

    @SerializedName(value="source_type")
    private String sourceType;

    /**
     * Kept as a double so fractional positions from the JSON are not truncated.
     */
    @SerializedName(value = "current_position")
    private double currentPosition;

    /**
     * A long, so sizes above the int limit of 2147483647 bytes still fit; 0 when absent.
     */
    @SerializedName(value = "file_size")
    private long fileSize;

    /**
     * Double ratio that is 0 when the key is absent.
     */
    @SerializedName(value = "thumbnail_ratio")
    private double thumbnailRatio;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getMobileBackgroundImage() {
        return mobileBackgroundImage;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Converts the raw type string through ModuleContentType.fromString on every call. The raw
     * value stays available from getType.
     */
    public ModuleContentType getModuleContentType() {
        // Nothing is cached, so the result always matches the latest setType. A null type is
        // passed to fromString as is.
        return ModuleContentType.fromString(type);
    }

    public String getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRating() {
        return rating;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getContentPath() {
        return contentPath;
    }

    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Reads 0.0 when "current_position" is absent, which looks the same as a real position at the
     * very start.
     */
    public double getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Takes whole seconds as well, widened to double.
     */
    public void setCurrentPosition(double currentPosition) {
        this.currentPosition = currentPosition;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Reads 0.0 when absent. Dividing by it in double arithmetic then gives Infinity or NaN, not
     * an exception.
     */
    public double getThumbnailRatio() {
        return thumbnailRatio;
    }
}
