/*
 * Builds the CsgItem GraphQL request: a fixed query plus variables holding the guest credentials
 * and the coreId to look up.
 */
package com.evtetec.horizonhttp.datamodel;

import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class CsgItemRequestModel extends BaseModel implements IGraphQlRequestModel {
  private static class Variables {
    private final GuestDataInputModel guest;
    private final String coreId;

    Variables(GuestDataInputModel guest, String coreId) {
      this.guest = guest;
      this.coreId = coreId;
    }
  }
  private final Variables variables;
  private final String query;

  public CsgItemRequestModel(String guestId, String guestKey, String coreId) {
    // The selection set matches CsgItemModel.RESPONSE_FIELDS, and both $guest and $coreId are
    // declared non-null.
    this.query = "query CsgItem($guest: GuestDataInput!, $coreId: String!) { content(guestData: $guest, coreId: $coreId) {isAvailable isDisabled coreId planId productId pricingPlanId name  }}";
    GuestDataInputModel guest = new GuestDataInputModel(guestId, guestKey);
    this.variables = new Variables(guest, coreId);
  }

  @Override
  public String getUrlTag() {
    // Matches the query's root field, content.
    return "content";
  }
}
