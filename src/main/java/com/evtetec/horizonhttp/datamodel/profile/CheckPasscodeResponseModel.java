/*
 * Reads the status boolean from a checkProfilePasscode GraphQL response.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

public class CheckPasscodeResponseModel extends GraphQlBaseResponseModel {
    static final String RESPONSE_FIELDS = "status";

    CheckProfilePasscodeData data;


    /**
     * Returns false when data or its checkProfilePasscode result is missing, so an empty response
     * reads as a rejected check.
     */
    public boolean getStatus() {
        return data != null && data.checkProfilePasscode != null && data.checkProfilePasscode.status;
    }

    private static class CheckProfilePasscodeData {

        private ResponseResult checkProfilePasscode;

        private static class ResponseResult {

            private boolean status;
        }
    }
}
