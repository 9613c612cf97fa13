/*
 * Reads a JSON value that may or may not be a number into a StringNumModel, storing the float when
 * it parses and marking it as having none otherwise.
 */
package com.evtetec.horizonhttp.deserializers;

import com.evtetec.horizonhttp.datamodel.StringNumModel;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class StringNumDeserializer implements JsonDeserializer<StringNumModel> {
    @Override
    public StringNumModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final StringNumModel model = new StringNumModel();
        try {
            // getAsFloat also parses numeric strings, so "12.5" and 12.5 both store 12.5, while
            // "abc" throws NumberFormatException.
            model.setFloat(json.getAsFloat());
        } catch (Exception e) {
            // Any failure, including a JSON object or JsonNull, leaves a model with hasFloat false
            // instead of failing the parse.
            model.setHasFloat(false);
        }
        return model;
    }
}
