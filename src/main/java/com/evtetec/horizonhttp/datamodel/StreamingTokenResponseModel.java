/*
 * Reads the ttl and token returned by the createLiveTvToken mutation, as selected by
 * RESPONSE_FIELDS.
 */
package com.evtetec.horizonhttp.datamodel;

public class StreamingTokenResponseModel extends GraphQlBaseResponseModel
{
    private ResponseData data;

    static final String RESPONSE_FIELDS = "ttl, token";

    /**
     * When data or createLiveTvToken is missing, this returns 0 and getToken returns null, so a
     * missing result object does not throw.
     */
    public int getTtl()
    {
        return (data != null && data.createLiveTvToken != null) ? data.createLiveTvToken.ttl : 0;
    }

    public String getToken()
    {
        return (data != null && data.createLiveTvToken != null) ? data.createLiveTvToken.token : null;
    }

    private static class ResponseData
    {
        CreateLiveTvToken createLiveTvToken;

        private static class CreateLiveTvToken
        {
            private Integer ttl;
            private String token;
        }
    }
}
