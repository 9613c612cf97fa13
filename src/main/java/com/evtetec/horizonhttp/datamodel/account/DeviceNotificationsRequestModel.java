/*
 * Builds a GraphQL mutation that registers or unregisters a device token for notifications, for
 * the guest given by swid and vgid. The constructor picks one of two query strings by the register
 * flag. Both strings take the same variables and select the fields that
 * DeviceNotificationsResponseModel reads.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class DeviceNotificationsRequestModel extends BaseModel implements IGraphQlRequestModel {
    private static final String REGISTER_QUERY = "mutation RegisterDeviceNotifications($guest: GuestDataInput!, $deviceToken: String!)" +
            " {  registerDeviceNotifications(guestData: $guest, deviceToken: $deviceToken) {" + DeviceNotificationsResponseModel.RESPONSE_FIELDS + "  }}";

    private static final String UNREGISTER_QUERY = "mutation UnregisterDeviceNotifications($guest: GuestDataInput!, $deviceToken: String!)" +
            " {  unregisterDeviceNotifications(guestData: $guest, deviceToken: $deviceToken) {" + DeviceNotificationsResponseModel.RESPONSE_FIELDS + "  }}";

    private final String query;
    private final Variables variables;

    public DeviceNotificationsRequestModel(String swid, String vgid, String deviceToken, boolean register) {
        GuestDataInputModel guest = new GuestDataInputModel(swid, vgid);
        this.variables = new Variables(guest, deviceToken);
        // When register is true this picks registerDeviceNotifications; when it is false it picks
        // unregisterDeviceNotifications. The variables are identical in both cases.
        this.query = register ? REGISTER_QUERY : UNREGISTER_QUERY;
    }

    @Override
    public String getUrlTag() {
        // Returns the same tag for the register and the unregister query, so the tag alone does
        // not show which mutation is sent.
        return "registerDeviceNotifications";
    }

    /**
     * The field names guest and deviceToken must match the $guest and $deviceToken variables used
     * in both query strings.
     */
    private static class Variables {
        private final GuestDataInputModel guest;
        private final String deviceToken;

        private Variables(GuestDataInputModel guest, String deviceToken) {
            this.guest = guest;
            this.deviceToken = deviceToken;
        }
    }
}
