/*
 * Holds the ordered list of layers that make up a multiplane item, read from the JSON layers
 * array.
 */
package com.evtetec.horizonhttp.datamodel.multiplane;

import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MultiplaneItemModel extends BaseItemModel
{
    /**
     * Starts empty, so getLayers is not null when the JSON has no layers key.
     */
    @SerializedName("layers")
    private ArrayList<LayerItemModel> layers = new ArrayList<>();

    public ArrayList<LayerItemModel> getLayers() {
        return layers;
    }

    public void setLayers(ArrayList<LayerItemModel> layers) {
        this.layers = layers;
    }
}
