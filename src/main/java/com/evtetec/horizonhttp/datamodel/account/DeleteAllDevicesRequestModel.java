/*
 * Builds a GraphQL mutation that deletes all devices of the guest given by swid and vgid, passing
 * deviceId as a second argument. The query and variables fields hold the request text and its
 * arguments, and getUrlTag names the operation.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class DeleteAllDevicesRequestModel extends BaseModel implements IGraphQlRequestModel {
    /**
     * The selection is spliced in from DeleteAllDevicesResponseModel.RESPONSE_FIELDS, so the query
     * asks for exactly the fields that model reads; changing one side alone breaks the match.
     */
    private final String query = "mutation DeleteAllDevices($guest: GuestDataInput!, $deviceId: String!)" +
            " {  deleteAllDevices(guestData: $guest, deviceId: $deviceId) {" + DeleteAllDevicesResponseModel.RESPONSE_FIELDS + "  }}";
    private final Variables variables;

    public DeleteAllDevicesRequestModel(String swid, String vgid, String deviceId) {
        GuestDataInputModel guest = new GuestDataInputModel(swid, vgid);
        this.variables = new Variables(guest, deviceId);
    }

    @Override
    public String getUrlTag() {
        return "deleteAllDevices";
    }

    /**
     * The field names guest and deviceId must match the $guest and $deviceId variables in the
     * query text.
     */
    private static class Variables {
        private final GuestDataInputModel guest;
        private final String deviceId;

        private Variables(GuestDataInputModel guest, String deviceId) {
            this.guest = guest;
            this.deviceId = deviceId;
        }
    }
}
