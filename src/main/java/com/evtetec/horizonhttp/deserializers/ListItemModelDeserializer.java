/*
 * Reads a list item and, based on its page_type string, returns an album, a series show or a plain
 * list model. Album and series objects go to ParserHelper's shared Gson as AlbumItemModel or
 * ShowItemModel. Everything else is parsed by a local Gson that routes nested items, layers and
 * string-numbers through the other deserializers here.
 */
package com.evtetec.horizonhttp.deserializers;

import com.evtetec.horizonhttp.ParserHelper;
import com.evtetec.horizonhttp.datamodel.StringNumModel;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.ListItemModel;
import com.evtetec.horizonhttp.datamodel.items.ShowItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.LayerItemModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ListItemModelDeserializer implements JsonDeserializer<ListItemModel> {

    @Override
    public ListItemModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        switch (json) {
            case JsonObject jsonObject -> {
                // A missing or JSON-null page_type skips the checks and falls through to a plain
                // ListItemModel.
                final var pageTypeElement = jsonObject.get("page_type");
                if (pageTypeElement != null && !pageTypeElement.isJsonNull()) {
                    // getAsString throws if page_type is an object or an array.
                    final String pageType = pageTypeElement.getAsString();
                    // The comparison is exact: "album" selects AlbumItemModel, while "Album" or
                    // "playlist" end as ListItemModel.
                    if ("album".equals(pageType)) {
                        return ParserHelper.getGson().fromJson(jsonObject, AlbumItemModel.class);
                    } else if ("series".equals(pageType)) {
                        return ParserHelper.getGson().fromJson(jsonObject, ShowItemModel.class);
                    }
                }
                // The local Gson has no adapter for ListItemModel, so this parse is reflective and
                // does not re-enter this method.
                return getGson().fromJson(jsonObject, ListItemModel.class);
            }
            case null, default -> {
                return null;
            }
        }
    }

    /**
     * Build a custom gson parser to inject specific type deserializer
     * Instantiate and use any registered type adapters.
     *
     * @return built GSON
     */
    private Gson getGson() {
        // A new Gson is built on every call. BaseItemModel entries go through
        // ItemModelDeserializer, LayerItemModel through LayerModelDeserializer, and StringNumModel
        // through StringNumDeserializer.
        return new GsonBuilder()
                .registerTypeAdapter(BaseItemModel.class, new ItemModelDeserializer())
                .registerTypeAdapter(LayerItemModel.class, new LayerModelDeserializer())
                .registerTypeAdapter(StringNumModel.class, new StringNumDeserializer())
                .create();
    }
}
