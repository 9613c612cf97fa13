/*
 * Reads a JSON member as a string, falling back to a default, empty when none is given, if the key
 * is missing or its string value is null.
 */
package com.evtetec.disneylife.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Json
{
	public static String getString(JsonObject json, String key)
	{
		return getString(json, key, "");
	}
	public static String getString(JsonObject json, String key, String defaultString)
	{
		String value = null;

		JsonElement element = json.get(key);
		if (element != null)
		{
			value = element.getAsString();
		}

		if (value == null)
		{
			value = defaultString;
		}

		return value;
	}
}
