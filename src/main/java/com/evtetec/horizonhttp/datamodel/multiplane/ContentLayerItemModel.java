/*
 * Holds the fields a content layer adds to the shared layer fields: two suppress flags, header
 * height, footer aspect and an optional x alignment.
 */
package com.evtetec.horizonhttp.datamodel.multiplane;

import com.google.gson.annotations.SerializedName;

public class ContentLayerItemModel extends LayerItemModel {

    @SerializedName("suppress_header_images")
    public boolean supressHeaderImages;

    @SerializedName("suppress_background")
    public boolean supressBackground;

    @SerializedName("header_height")
    public float headerHeight;

    @SerializedName("footer_aspect")
    public float footerAspect;

    /**
     * Boxed, unlike the primitives above, so an absent x_alignment stays null instead of reading
     * as 0.
     */
    @SerializedName("x_alignment")
    public Float xAlignment;

}
