/*
 * Builds a Gson that serializes only fields marked @Expose, leaves characters such as < and &
 * unescaped, and writes indented output.
 */
package com.evtetec.andi.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {
    public static Gson createGson() {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .disableHtmlEscaping()
                .setPrettyPrinting()
                .create();
    }
}
