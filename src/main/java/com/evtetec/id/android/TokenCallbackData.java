package com.evtetec.id.android;

/**
 * Response carrying token information.
 */
public class TokenCallbackData extends DIDResponse {

    /**
     * The token payload of this response.
     */
    public DIDToken callbackToken;

    /**
     * Only the token constructor sets callbackToken. Responses built with just a status code or an
     * exception leave it null.
     */
    public TokenCallbackData(int statusCode) {
        super(statusCode, null);
    }

    public TokenCallbackData(int statusCode, final DIDException exception) {
        super(statusCode, null, exception);
    }

    /**
     * @param statusCode    status code for the method
     * @param token         the token payload of this response
     */
    public TokenCallbackData(int statusCode, final DIDToken token) {
        super(statusCode, null);
        callbackToken = token;
    }
}
