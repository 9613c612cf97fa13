/*
 * Pairs a content ID with its favourite flag. RESPONSE_FIELDS names both fields. The flag is a
 * Boolean, so it is null when absent.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.BaseModel;

public class FavoriteContentIdModel extends BaseModel {
    public static final String RESPONSE_FIELDS = "isFavorited, contentId";
    private Boolean isFavorited;
    private String contentId;

    public String getContentId() {
        return contentId;
    }

    public Boolean isFavorited() {
        return isFavorited;
    }
}
