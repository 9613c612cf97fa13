/*
 * Turns a JSON object into the BaseItemModel subclass that matches its module content type, so a
 * field declared as BaseItemModel can end up holding, for example, a MovieItemModel. ParserHelper
 * reads the type from the object, a switch picks the concrete class, and ParserHelper's shared
 * Gson parses the same object again as that class. Type values with no case fall back to a plain
 * Gson with no registered adapters. Anything that is not a JSON object yields null.
 */
package com.evtetec.horizonhttp.deserializers;

import com.evtetec.horizonhttp.ParserHelper;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.BookItemModel;
import com.evtetec.horizonhttp.datamodel.items.CharacterItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;
import com.evtetec.horizonhttp.datamodel.items.GameItemModel;
import com.evtetec.horizonhttp.datamodel.items.HeroItemModel;
import com.evtetec.horizonhttp.datamodel.items.ListItemModel;
import com.evtetec.horizonhttp.datamodel.items.MovieItemModel;
import com.evtetec.horizonhttp.datamodel.items.ShowItemModel;
import com.evtetec.horizonhttp.datamodel.items.SongItemModel;
import com.evtetec.horizonhttp.datamodel.items.VideoItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.MultiplaneItemModel;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson calls this whenever BaseItemModel itself is the requested type, as set up in
 * ListItemModelDeserializer.getGson.
 */
public class ItemModelDeserializer implements JsonDeserializer<BaseItemModel> {

    @Override
    public BaseItemModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Pattern switch: a JsonObject takes the dispatch branch, while a null element, a
        // JsonNull, an array or a primitive all reach the last branch.
        switch (json) {
            case JsonObject jsonObject -> {
                // call the general deserializer and come back with the specific type determined by module type
                final ModuleContentType type = ParserHelper.getModuleContentType(jsonObject);
                return switch (type) {
                    // Each case asks for the concrete class, not BaseItemModel, so Gson's
                    // exact-type adapter lookup does not route the parse back into this
                    // deserializer.
                    case Hero ->
                        ParserHelper.getGson().fromJson(jsonObject, HeroItemModel.class);
                    case Character ->
                        ParserHelper.getGson().fromJson(jsonObject, CharacterItemModel.class);
                    case Movie ->
                        ParserHelper.getGson().fromJson(jsonObject, MovieItemModel.class);
                    case Show ->
                        ParserHelper.getGson().fromJson(jsonObject, ShowItemModel.class);
                    case Episode ->
                        ParserHelper.getGson().fromJson(jsonObject, EpisodeItemModel.class);
                    case Video ->
                        ParserHelper.getGson().fromJson(jsonObject, VideoItemModel.class);
                    case List ->
                        ParserHelper.getGson().fromJson(jsonObject, ListItemModel.class);
                    case Book ->
                        ParserHelper.getGson().fromJson(jsonObject, BookItemModel.class);
                    case Album ->
                        ParserHelper.getGson().fromJson(jsonObject, AlbumItemModel.class);
                    case Song ->
                        ParserHelper.getGson().fromJson(jsonObject, SongItemModel.class);
                    case Game ->
                        ParserHelper.getGson().fromJson(jsonObject, GameItemModel.class);
                    case Multiplane ->
                        ParserHelper.getGson().fromJson(jsonObject, MultiplaneItemModel.class);
                    // Fallback for any other type value: a bare Gson, so nested fields such as
                    // LayerItemModel or StringNumModel are filled by reflection, not by the custom
                    // deserializers.
                    default ->
                        new Gson().fromJson(jsonObject, BaseItemModel.class);
                };
            }
            // Null makes the target field null instead of failing the whole parse.
            case null, default -> {
                return null;
            }
        }
    }
}
