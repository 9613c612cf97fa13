/*
 * Contract for types that render their own state as a JSON string.
 */
package com.evtetec.disneylife.mosaic.datamodel;

public interface JsonSerializable {
    public String toJson();
}
