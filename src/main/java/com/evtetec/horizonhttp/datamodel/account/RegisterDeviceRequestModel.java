/*
 * Builds the GraphQL registerDevice mutation. The query text is a constant, and the constructor
 * packs the guest id, the session token and the device's id, name, OS and type into the variables
 * sent with it. The selection set comes from RegisterDeviceResponseModel, so the request asks for
 * exactly what the reply model reads.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

/**
 * Registers this install (its device id) with the guest's account.
 */
public class RegisterDeviceRequestModel extends BaseModel implements IGraphQlRequestModel {
    private static final String QUERY = "mutation RegisterDevice($guest: GuestDataInput!, $device: DeviceInput!)"
            + " {registerDevice(guestData: $guest, device: $device) {" + RegisterDeviceResponseModel.RESPONSE_FIELDS + "}}";

    /**
     * An instance copy of the constant, because Gson skips static fields by default and only this
     * field is written as "query" beside "variables".
     */
    private final String query = QUERY;
    private final Variables variables;

    public RegisterDeviceRequestModel(String guestId, String sessionToken, String deviceId, String deviceName,
                                      String deviceOs, String deviceType) {
        this.variables = new Variables(new GuestDataInputModel(guestId, sessionToken),
                new Device(deviceId, deviceName, deviceOs, deviceType));
    }

    @Override
    public String getUrlTag() {
        return "registerDevice";
    }

    private static class Variables {
        /**
         * The field names guest and device must match the $guest and $device variables that the
         * query declares.
         */
        private final GuestDataInputModel guest;
        private final Device device;

        private Variables(GuestDataInputModel guest, Device device) {
            this.guest = guest;
            this.device = device;
        }
    }

    private static class Device {
        private final String deviceId;
        private final String name;
        private final String os;
        private final String type;

        private Device(String deviceId, String name, String os, String type) {
            this.deviceId = deviceId;
            this.name = name;
            this.os = os;
            this.type = type;
        }
    }
}
