/*
 * Holds the fields shared by every layer in a multiplane item, mapped from JSON by Gson: type,
 * name, anchors, z order, position, size, size classes, animations and minimum version. The type
 * arrives as a raw string, and getLayerType turns it into a LayerType on each call, so an unknown
 * or missing string gives LayerType.Unknown instead of failing. Subclasses add the fields for each
 * kind of layer.
 */
package com.evtetec.horizonhttp.datamodel.multiplane;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LayerItemModel extends BaseModel
{
    @SerializedName("layer_type")
    private String layerTypeString;

    @SerializedName("name")
    private String name;

    @SerializedName("y_anchor")
    private int yAnchor;

    @SerializedName("x_anchor")
    private int xAnchor;

    @SerializedName("z")
    private int z;

    /**
     * x and y are boxed, so an absent value stays null; width and height are primitives and read
     * as 0 when absent.
     */
    @SerializedName("x")
    public Float x;

    @SerializedName("y")
    public Float y;

    @SerializedName("width")
    private float width;

    @SerializedName("height")
    private float height;

    /**
     * Stays null when size_class is absent from the JSON, so callers must check before iterating;
     * the same holds for animations.
     */
    @SerializedName("size_class")
    private ArrayList<String> sizeClass;

    @SerializedName("animations")
    private ArrayList<AnimationItemModel> animations;

    /**
     * Primitive int, so an absent minimum_version reads as 0.
     */
    @SerializedName("minimum_version")
    private int minimumVersion;


    public String getLayerTypeString() {
        return layerTypeString;
    }

    public void setLayerTypeString(String layerTypeString) {
        this.layerTypeString = layerTypeString;
    }

    /**
     * Parses on each call instead of caching, so a later setLayerTypeString is seen at once. The
     * match is exact and case-sensitive: "image" gives Image, while "IMAGE" or null gives Unknown.
     */
    public LayerType getLayerType() {
        return LayerType.fromString(layerTypeString);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getyAnchor() {
        return yAnchor;
    }

    public void setyAnchor(int yAnchor) {
        this.yAnchor = yAnchor;
    }

    public int getxAnchor() {
        return xAnchor;
    }

    public void setxAnchor(int xAnchor) {
        this.xAnchor = xAnchor;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public ArrayList<String> getSizeClass() {
        return sizeClass;
    }

    public void setSizeClass(ArrayList<String> sizeClass) {
        this.sizeClass = sizeClass;
    }

    public ArrayList<AnimationItemModel> getAnimations() {
        return animations;
    }

    public void setAnimations(ArrayList<AnimationItemModel> animations) {
        this.animations = animations;
    }

    public int getMinimumVersion() {
        return minimumVersion;
    }

    public void setMinimumVersion(int minimumVersion) {
        this.minimumVersion = minimumVersion;
    }
}
