/*
 * Reads the status and deleted count returned by the delete-all-devices mutation, falling back to
 * false and 0 when no data was parsed.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

public class DeleteAllDevicesResponseModel extends GraphQlBaseResponseModel {
    /**
     * Shared with DeleteAllDevicesRequestModel, which splices it into its query selection.
     */
    final static String RESPONSE_FIELDS = "status, numDeleted";
    private DeleteAllDevices data;

    public boolean getStatus() {
        return this.data != null && this.data.status;
    }

    public int getNumDeleted() {
        return this.data != null ? this.data.numDeleted : 0;
    }

    private static class DeleteAllDevices {
        private boolean status;
        private int numDeleted;
    }
}
