/*
 * Gson model of the menu JSON, an array of items. Each item has a key, name, URL, type and icons.
 * Only the "off" icon is mapped, and each icon is named by its key. Absent keys leave these fields
 * null.
 */
package com.evtetec.horizonhttp.datamodel.config;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * The side menu's entries, in display order.
 */
public class MenuModel extends BaseModel {
    @SerializedName("items")
    private MenuItem[] items;

    /**
     * Returns the parsed array itself, which is null when the JSON has no "items" key.
     */
    public MenuItem[] getItems() {
        return items;
    }

    public static class MenuItem {
        @SerializedName("key")
        private String itemKey;
        @SerializedName("name")
        private String name;
        @SerializedName("url")
        private String url;
        @SerializedName("type")
        private String type;
        @SerializedName("icons")
        private Icons icons;

        public String getItemKey() {
            return itemKey;
        }

        public String getName() {
            return name;
        }

        public String getURL() {
            return url;
        }

        public String getType() {
            return type;
        }

        public Icons getIcons() {
            return icons;
        }
    }

    /**
     * Gson skips JSON keys that have no matching field, so any icon state other than "off" is
     * dropped here.
     */
    public static class Icons {
        @SerializedName("off")
        private Icon offIcon;

        public Icon getOffIcon() {
            return offIcon;
        }
    }

    public static class Icon {
        @SerializedName("key")
        private String key;

        public String getKey() {
            return key;
        }
    }
}
