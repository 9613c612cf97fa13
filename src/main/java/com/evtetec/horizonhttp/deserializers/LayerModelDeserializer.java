/*
 * Turns a JSON object into the LayerItemModel subclass named by its layer type, so a list of
 * layers can hold video, image, gradient, colour, particle and content layers side by side.
 * ParserHelper reads the layer type, and its shared Gson then parses the object as the chosen
 * subclass. Other types use a plain Gson, and non-objects give null.
 */
package com.evtetec.horizonhttp.deserializers;

import com.evtetec.horizonhttp.ParserHelper;
import com.evtetec.horizonhttp.datamodel.multiplane.ColorLayerItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.ContentLayerItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.GradientLayerItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.ImageLayerItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.LayerItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.LayerType;
import com.evtetec.horizonhttp.datamodel.multiplane.ParticleLayerItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.VideoLayerItemModel;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class LayerModelDeserializer implements JsonDeserializer<LayerItemModel> {

    @Override
    public LayerItemModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        switch (json) {
            case JsonObject jsonObject -> {
                // call the general deserializer and come back with the specific type determined by layer type
                final LayerType type = ParserHelper.getLayerType(jsonObject);
                // The layer type must not be null, since a switch on a null enum throws
                // NullPointerException.
                return switch (type) {
                    // Requesting the exact subclass keeps Gson from calling this LayerItemModel
                    // deserializer again for the same object.
                    case Video ->
                        ParserHelper.getGson().fromJson(jsonObject, VideoLayerItemModel.class);
                    case Image ->
                        ParserHelper.getGson().fromJson(jsonObject, ImageLayerItemModel.class);
                    case Gradient ->
                        ParserHelper.getGson().fromJson(jsonObject, GradientLayerItemModel.class);
                    case Color ->
                        ParserHelper.getGson().fromJson(jsonObject, ColorLayerItemModel.class);
                    case Particle ->
                        ParserHelper.getGson().fromJson(jsonObject, ParticleLayerItemModel.class);
                    case Content ->
                        ParserHelper.getGson().fromJson(jsonObject, ContentLayerItemModel.class);
                    // Unmatched types get a bare Gson, so nested values skip every custom adapter
                    // and are filled by reflection.
                    default ->
                        new Gson().fromJson(jsonObject, LayerItemModel.class);
                };
            }
            // A JsonNull, an array, a primitive or a null element becomes a null layer.
            case null, default -> {
                return null;
            }
        }
    }
}
