package com.evtetec.horizonhttp.datamodel.multiplane;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A layer filled with colour: one colour, or the stops of a gradient layer.
 */
public class ColorLayerItemModel extends LayerItemModel {
    @SerializedName("colors")
    private ArrayList<String> colors;

    public ArrayList<String> getColors() {
        return colors;
    }
}
