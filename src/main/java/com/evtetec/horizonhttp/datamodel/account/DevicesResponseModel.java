/*
 * Exposes the device list returned by the devices query.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;
import com.evtetec.horizonhttp.datamodel.items.DeviceModel;

import java.util.ArrayList;
import java.util.List;

public class DevicesResponseModel extends GraphQlBaseResponseModel {
    private Devices data;

    /**
     * Returns a new empty list when data or its list is missing, so callers can iterate without
     * null checks. Otherwise it returns the parsed list itself, not a copy.
     */
    public List<DeviceModel> getDevices() {
        if (this.data == null || this.data.devices == null) {
            return new ArrayList<>();
        }

        return this.data.devices;
    }

    private static class Devices {
        private List<DeviceModel> devices;
    }
}
