/*
 * Reads the status flag of a deleteProfile GraphQL response.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

public class DeleteProfileResponseModel extends GraphQlBaseResponseModel {
    static final String RESPONSE_FIELDS = "status";

    private ResponseData data;

    /**
     * Returns false when data or the deleteProfile result is absent, so a missing result counts as
     * not deleted.
     */
    public boolean getStatus() {
        return data != null && data.deleteProfile != null && data.deleteProfile.status;
    }

    private static class ResponseData {

        DeleteProfile deleteProfile;

        private static class DeleteProfile {
            private boolean status;
        }
    }
}
