/*
 * Reads the boolean status from a device-notification mutation response.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

public class DeviceNotificationsResponseModel extends GraphQlBaseResponseModel {
    final static String RESPONSE_FIELDS = "status";
    private ResponseData data;

    /**
     * Returns false both when the server reported false and when no data was parsed.
     */
    public boolean getStatus() {
        return this.data != null && this.data.status;
    }

    private static class ResponseData {
        private boolean status;
    }
}
