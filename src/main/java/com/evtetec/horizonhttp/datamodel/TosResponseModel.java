/*
 * Exposes the id, name, text and version tag of the tos result, the same four fields that
 * RESPONSE_FIELDS requests.
 */
package com.evtetec.horizonhttp.datamodel;

public class TosResponseModel extends GraphQlBaseResponseModel
{
    private ResponseData data;
    static final String RESPONSE_FIELDS = "id, name, text, versionTag";

    /**
     * Each getter dereferences data.tos with no null check, so both must be present or the call
     * throws NullPointerException.
     */
    public String getId()
    {
        return data.tos.id;
    }
    public String getName()
    {
        return data.tos.name;
    }
    public String getText()
    {
        return data.tos.text;
    }
    public String getVersionTag()
    {
        return data.tos.versionTag;
    }

    private static class ResponseData
    {
        Tos tos;
    }

    private static class Tos
    {
        String id;
        String name;
        String text;
        String versionTag;
    }
}
