/*
 * Reply model for the Event query, reading data.event.currentPosition.
 */
package com.evtetec.horizonhttp.datamodel;

public class EventResponseModel extends GraphQlBaseResponseModel {
  static final String RESPONSE_FIELDS = "currentPosition";
  private static class EventModel {
    private double currentPosition;
  }

  private static class ResponseData {
    private EventModel event;
  }
  private ResponseData data;

  private EventModel getEventResponseModel() {
    return data != null ? data.event : null;
  }

  public double getCurrentPosition() {
    // Yields 0 when data or event is missing, and also when currentPosition itself is absent.
    return getEventResponseModel() != null ? getEventResponseModel().currentPosition : 0;
  }
}
