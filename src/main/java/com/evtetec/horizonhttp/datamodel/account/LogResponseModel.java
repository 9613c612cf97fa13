/*
 * Reads the status flag and the list of failed entries from a logEvents response.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

import java.util.List;

public class LogResponseModel extends GraphQlBaseResponseModel {
    final static String RESPONSE_FIELDS = "status, failed";
    private ResponseData data;

    public boolean getStatus() {
        return this.data != null && this.data.status;
    }

    /**
     * Returns null, not an empty list, when no data was parsed, so callers must check for null.
     */
    public List<String> getFailed() {
        return this.data != null ? this.data.failed : null;
    }

    private static class ResponseData {
        private boolean status;
        private List<String> failed;
    }
}
