/*
 * Video layer that adds no fields; it reuses the URL, aspect and blur of ImageLayerItemModel.
 */
package com.evtetec.horizonhttp.datamodel.multiplane;

public class VideoLayerItemModel extends ImageLayerItemModel
{
}
