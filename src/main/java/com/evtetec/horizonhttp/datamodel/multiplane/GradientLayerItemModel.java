/*
 * Gradient layer with no fields of its own; it reuses the ColorLayerItemModel fields.
 */
package com.evtetec.horizonhttp.datamodel.multiplane;

public class GradientLayerItemModel extends ColorLayerItemModel
{
}
