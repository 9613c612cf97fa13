package com.evtetec.id.android;

/**
 * The result of a request: a result code (see constants.DIDResponseCode), the request it answers,
 * an error and the data the result carries.
 */
public class DIDResponse {

    private final int responseCode;
    private final DIDRequest request;
    private final DIDException error;
    private String responseData;

    public DIDResponse(int responseCode, DIDRequest request) {
        this(responseCode, request, null);
    }

    public DIDResponse(int responseCode, DIDRequest request, DIDException error) {
        this.responseCode = responseCode;
        this.request = request;
        this.error = error;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public DIDRequest getRequest() {
        return request;
    }

    public DIDException getError() {
        return error;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }
}
