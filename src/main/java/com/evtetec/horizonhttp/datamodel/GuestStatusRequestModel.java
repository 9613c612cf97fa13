/*
 * Builds the GuestStatus GraphQL request from guest credentials wrapped in a GuestDataInputModel,
 * using a fixed query.
 */
package com.evtetec.horizonhttp.datamodel;

import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class GuestStatusRequestModel extends BaseModel implements IGraphQlRequestModel {
  private static class Variables {
    private final GuestDataInputModel guest;

    Variables(GuestDataInputModel guest) {
      this.guest = guest;
    }
  }
  private final Variables variables;
  private final String query;

  public GuestStatusRequestModel(String guestId, String guestKey) {
    // Requests status, availableProduct, coded details and global messages with their buttons,
    // frequency and start and end fields.
    this.query = "query GuestStatus($guest: GuestDataInput!) {guestStatus(guestData: $guest) {status availableProduct details { code name description } globalMessages { title body buttons { key label } frequency start end }  }}";
    GuestDataInputModel guest = new GuestDataInputModel(guestId, guestKey);
    this.variables = new Variables(guest);
  }

  @Override
  public String getUrlTag() {
    // Matches the query's root field, guestStatus.
    return "guestStatus";
  }
}
