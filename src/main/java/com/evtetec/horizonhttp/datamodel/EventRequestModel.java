/*
 * Builds the Event GraphQL request, pairing a fixed query with variables for guest credentials,
 * profileId and contentId, so the reply yields currentPosition.
 */
package com.evtetec.horizonhttp.datamodel;

import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

public class EventRequestModel extends BaseModel implements IGraphQlRequestModel {
  private static class Variables {
    private final GuestDataInputModel guest;
    private final String profileId;
    private final String contentId;

    Variables(GuestDataInputModel guest, String profileId, String contentId) {
      this.guest = guest;
      this.profileId = profileId;
      this.contentId = contentId;
    }
  }
  private final Variables variables;
  private final String query;

  public EventRequestModel(String guestId, String guestKey, String profileId, String contentId) {
    // Here $guest is declared nullable, unlike the other request models; the selection matches
    // EventResponseModel.RESPONSE_FIELDS.
    this.query = "query Event($guest: GuestDataInput, $profileId: String!, $contentId: String!) { event(guestData: $guest, profileId: $profileId, contentId: $contentId) {currentPosition  }}";
    GuestDataInputModel guest = new GuestDataInputModel(guestId, guestKey);
    this.variables = new Variables(guest, profileId, contentId);
  }

  @Override
  public String getUrlTag() {
    // Matches the query's root field, event.
    return "event";
  }
}
