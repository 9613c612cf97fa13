/*
 * Reads the status and message returned by the tos mutation; the getters dereference data.tos
 * directly, so a missing result throws NullPointerException.
 */
package com.evtetec.horizonhttp.datamodel;

public class UpdateTosResponseModel extends GraphQlBaseResponseModel
{
    private ResponseData data;

    static final String RESPONSE_FIELDS = "status, message";

    public boolean getStatus()
    {
        return data.tos.status;
    }

    public String getMessage()
    {
        return data.tos.message;
    }

    private static class ResponseData
    {
        Tos tos;

        private static class Tos
        {
            boolean status;
            String message;
        }
    }
}
