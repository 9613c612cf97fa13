package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A season of a show: the ids of its episodes, in order.
 */
public class ShowSeasonModel extends BaseModel {
    @SerializedName("episodes")
    private ArrayList<String> episodes;

    public ArrayList<String> getEpisodes() {
        return episodes;
    }
}
