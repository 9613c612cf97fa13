/*
 * Builds a GraphQL query that lists the devices of the guest given by swid and vgid, selecting
 * each device's name, createdOn and type.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class DevicesRequestModel extends BaseModel implements IGraphQlRequestModel {
    /**
     * GuestDataInput has no ! here, so $guest is declared optional, unlike in the device-deletion
     * and notification mutations.
     */
    private final String query = "query Devices($guest: GuestDataInput)" +
            " {  devices(guestData: $guest) {name, createdOn, type  }}";
    private final Variables variables;

    public DevicesRequestModel(String swid, String vgid) {
        GuestDataInputModel guest = new GuestDataInputModel(swid, vgid);
        this.variables = new Variables(guest);
    }

    @Override
    public String getUrlTag() {
        return "devices";
    }

    /**
     * The guest field name must match the $guest variable in the query.
     */
    private static class Variables {
        private final GuestDataInputModel guest;

        private Variables(GuestDataInputModel guest) {
            this.guest = guest;
        }
    }
}
