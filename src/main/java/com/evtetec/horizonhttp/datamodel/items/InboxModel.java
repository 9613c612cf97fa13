/*
 * Models an inbox response as three nested levels: the inbox itself, groups in items, and entries
 * in each group's items. An entry may carry a Content object. Every field is public and mapped to
 * a snake-case key through @SerializedName. No method reads or checks these values, so callers
 * walk the arrays directly and must handle null when a key is absent.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

public class InboxModel extends BaseModel {
    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "content_path")
    public String contentPath;

    @SerializedName(value = "type")
    public String type;

    /**
     * Is an array, not a list, so a missing key leaves it null rather than empty.
     */
    @SerializedName(value = "items")
    public Inbox[] items;

    /**
     * Is a non-static inner class, so every instance is tied to an outer InboxModel.
     */
    public class Inbox {
        @SerializedName(value = "type")
        public String type;

        @SerializedName(value = "module_type")
        public String moduleType;

        @SerializedName(value = "items")
        public Item[] items;
    }

    public class Item {
        @SerializedName(value = "id")
        public String id;

        @SerializedName(value = "name")
        public String name;

        @SerializedName(value = "type")
        public String type;

        @SerializedName(value = "description")
        public String description;

        @SerializedName(value = "thumbnail")
        public String thumbnail;

        /**
         * Is a float that defaults to 0 when absent.
         */
        @SerializedName(value = "thumbnail_ratio")
        public float thumbnailRatio;

        /**
         * Is an int here; unknown keys of other types fail to parse.
         */
        @SerializedName(value = "state")
        public int state;

        @SerializedName(value = "has_coupon")
        public boolean hasCoupon;

        @SerializedName(value = "coupon_start_date")
        public String couponStartDate;

        @SerializedName(value = "button_label")
        public String buttonLabel;

        @SerializedName(value = "button_2_label")
        public String buttonLabel2;

        @SerializedName(value = "content")
        public Content content;

        @SerializedName(value = "checksum")
        public String checksum;

        @SerializedName(value = "last_modified")
        public String lastModified;
    }

    public class Content {
        @SerializedName(value = "id")
        public String id;

        @SerializedName(value = "name")
        public String name;

        @SerializedName(value = "type")
        public String type;

        @SerializedName(value = "content_path")
        public String contentPath;

        @SerializedName(value = "thumbnail")
        public String thumbnail;

        /**
         * Also accepts the key thumnail_ratio, so either spelling fills the same field.
         */
        @SerializedName(value = "thumbnail_ratio", alternate = {"thumnail_ratio"})
        public float thumbnailRatio;

        /**
         * Keeps the field name legnth as it stands. Code that reads it must use that spelling,
         * while the JSON key is length.
         */
        @SerializedName(value = "length")
        public int legnth;

        @SerializedName(value = "rating")
        public String rating;

        @SerializedName(value = "description")
        public String description;

        @SerializedName(value = "release_date")
        public String releaseDate;

        /**
         * Is a plain int with no unit stated, and it defaults to 0 when absent.
         */
        @SerializedName(value = "credit_start_time")
        public int creditStartTime;

        @SerializedName(value = "last_modified")
        public String lastModified;

        @SerializedName(value = "checksum")
        public String checksum;
    }
}
