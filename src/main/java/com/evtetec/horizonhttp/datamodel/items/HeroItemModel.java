/*
 * Wraps a title and a nested content object as a base item. It overrides the name and content-path
 * getters so that they come from this wrapper: the name from title, and the path from the nested
 * content.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.google.gson.annotations.SerializedName;

public class HeroItemModel extends BaseItemModel {

    private static final String TAG = HeroItemModel.class.getSimpleName();

    @SerializedName(value = "title")
    private String title;
    @SerializedName(value = "content")
    private HeroContentModel content;

    public HeroItemModel() {

    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public HeroContentModel getContent() {
        return this.content;
    }

    public void setContent(HeroContentModel content) {
        this.content = content;
    }

    /**
     * Delegates to the nested content, so this throws NullPointerException when the content key
     * was missing or set to null.
     */
    @Override
    public String getContentPath() {
        return content.getContentPath();
    }

    /**
     * Returns the hero's own title in place of the base item's name.
     */
    @Override
    public String getName() {
        return title;
    }
}
