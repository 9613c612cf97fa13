/*
 * Gson model of a cast credit: the performer's name and the character played, each null when its
 * key is absent.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

public class CastItemModel extends BaseModel {
    @SerializedName("name")
    private String name;
    @SerializedName("character")
    private String character;

    public String getName() {
        return name;
    }

    public String getCharacter() {
        return character;
    }
}
