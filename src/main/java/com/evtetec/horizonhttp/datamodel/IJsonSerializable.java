/*
 * Contract for types that render themselves as a JSON string.
 */
package com.evtetec.horizonhttp.datamodel;

public interface IJsonSerializable
{
	String toJson();
}
