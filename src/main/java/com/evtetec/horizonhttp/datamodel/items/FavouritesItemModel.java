/*
 * Groups one item with a list of favourited items; both fields are public and have no accessors.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.BaseModel;

import java.util.ArrayList;

public class FavouritesItemModel extends BaseModel {
    public BaseItemModel itemModel;
    public ArrayList<BaseItemModel> favouritedContent = new ArrayList<>();
}
