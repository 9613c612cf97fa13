/*
 * Holds the apiToken read from a GraphQL reply, with inherited errors.
 */
package com.evtetec.horizonhttp.datamodel;

public class ApiTokenModel extends GraphQlBaseResponseModel {
    private String apiToken;

    public String getApiToken() {
        return apiToken;
    }
}
