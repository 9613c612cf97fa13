/*
 * Holds what is known about a failed call: the Volley error, a parsed authentication error body
 * and a parsed GraphQL response. Any of them may be null.
 */
package com.evtetec.horizonhttp.errors;

import com.android.volley.VolleyError;
import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

public class HorizonHttpError {

    private VolleyError Error;
    private AuthErrorResponse Response;
    private GraphQlBaseResponseModel errorResponse;

    public VolleyError getError() {
        return Error;
    }

    public void setError(VolleyError error) {
        Error = error;
    }

    public AuthErrorResponse getResponse() {
        return Response;
    }

    public void setResponse(AuthErrorResponse response) {
        Response = response;
    }

    /**
     * Prints only when a Volley error is set. A holder with just a parsed body prints nothing.
     */
    public void printStackTrace() {
        if (this.Error != null) {
            Error.printStackTrace();
        }
    }

    public GraphQlBaseResponseModel getErrorResponse() {
        return errorResponse;
    }

    public void setErrorResponse(GraphQlBaseResponseModel errorResponse) {
        this.errorResponse = errorResponse;
    }
}
