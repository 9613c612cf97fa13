package com.evtetec.horizonhttp.datamodel.multiplane;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * Where a layer moves to, and how opaque it becomes, as the page scrolls. alpha is boxed, so a
 * missing alpha stays null and leaves the layer's opacity alone.
 */
public class AnimationItemModel extends BaseModel {
    @SerializedName("x")
    public float x;
    @SerializedName("y")
    public float y;
    @SerializedName("alpha")
    public Float alpha;
}
