/*
 * Central Gson setup and JSON dispatch helpers. One lazily built Gson instance carries the custom
 * deserializers, and the parse methods route raw strings or parsed objects through it into item,
 * channel and avatar models. The two type readers take a discriminator string from a JSON object
 * and map it to an enum, falling back to Unknown when the key is missing.
 */
package com.evtetec.horizonhttp;

import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.StringNumModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.ChannelModel;
import com.evtetec.horizonhttp.datamodel.items.ListItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.LayerItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.LayerType;
import com.evtetec.horizonhttp.datamodel.profile.Avatar;
import com.evtetec.horizonhttp.deserializers.ItemModelDeserializer;
import com.evtetec.horizonhttp.deserializers.LayerModelDeserializer;
import com.evtetec.horizonhttp.deserializers.ListItemModelDeserializer;
import com.evtetec.horizonhttp.deserializers.StringNumDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ParserHelper {
    /**
     * Built on the first call to getGson and reused afterwards; the parse methods here go through
     * getGson rather than this field.
     */
    private static Gson _gson;

    public static Gson getGson() {
        if (_gson == null) {
            // With these adapters registered, Gson calls the custom deserializers whenever one of
            // the four types is requested, nested fields included.
            _gson = new GsonBuilder()
                    .registerTypeAdapter(StringNumModel.class, new StringNumDeserializer())
                    .registerTypeAdapter(BaseItemModel.class, new ItemModelDeserializer())
                    .registerTypeAdapter(LayerItemModel.class, new LayerModelDeserializer())
                    .registerTypeAdapter(ListItemModel.class, new ListItemModelDeserializer())
                    .create();
        }
        return _gson;
    }
    
    public static ModuleContentType getModuleContentType(JsonObject json) {
        JsonElement item = json.get("type");
        // Only a missing key maps to Unknown; any present value goes to fromString as a string.
        if (item == null) { return ModuleContentType.Unknown;}
        return ModuleContentType.fromString(item.getAsString());
    }

    public static LayerType getLayerType(JsonObject json) {
        JsonElement item = json.get("layer_type");
        return item == null ? LayerType.Unknown : LayerType.fromString(item.getAsString());
    }

    public static BaseItemModel parseBaseItemType(String jsonString) {
        JsonParser parser = new JsonParser();
        JsonElement json = parser.parse(jsonString);
        // getAsJsonObject throws IllegalStateException when the top-level value is an array or
        // primitive.
        JsonObject jsonObject = json.getAsJsonObject();
        return parseBaseItemType(jsonObject);
    }

    public static BaseItemModel parseBaseItemType(JsonObject json) {
        return getGson().fromJson(json, BaseItemModel.class);
    }

    public static ChannelModel parseChannelType(JsonObject json) {
        return getGson().fromJson(json, ChannelModel.class);
    }

    public static Avatar parseAvatarType(JsonObject json) {
        return getGson().fromJson(json, Avatar.class);
    }
}
