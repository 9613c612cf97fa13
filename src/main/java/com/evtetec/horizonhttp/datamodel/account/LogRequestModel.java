/*
 * Builds the logEvents GraphQL mutation that reports one event for a profile and a guest. The
 * constructor wraps swid and vgid in a guest and turns its event arguments into a single LogEvent.
 * It then puts that event in a one-element list and stores all three as variables. The query
 * selects the fields that LogResponseModel reads.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.evtetec.horizonhttp.datamodel.session.GuestDataInputModel;

import java.util.ArrayList;
import java.util.List;

public class LogRequestModel extends BaseModel implements IGraphQlRequestModel {
    private final String query = "mutation Log($profileId: String, $guest: GuestDataInput, $events: [EventInput]!)" +
            " {  logEvents(profileId: $profileId, guestData: $guest, events: $events) {" + LogResponseModel.RESPONSE_FIELDS + "  }}";
    private final Variables variables;

    public LogRequestModel(String profileId, String swid, String vgid, String eventId, EventType eventType,
                           long timeStamp, String contentId, int contentDurInSecs, String contentType,
                           String atmCouchUuid, int progressInSecs) {
        GuestDataInputModel guest = new GuestDataInputModel(swid, vgid);
        // Arguments are renamed on the way in: contentDurInSecs becomes contentLength,
        // atmCouchUuid becomes rootContentId, and progressInSecs becomes currentPosition. Those
        // field names become the JSON keys.
        LogEvent logEvent = new LogEvent(eventId, eventType, timeStamp, contentId, contentDurInSecs, contentType, atmCouchUuid, progressInSecs);
        List<LogEvent> events = new ArrayList<>();
        events.add(logEvent);
        this.variables = new Variables(profileId, guest, events);
    }

    @Override
    public String getUrlTag() {
        return "logEvents";
    }

    /**
     * Each constant's string equals its name, and getValue supplies that string as the event's
     * eventType.
     */
    public enum EventType {
        START("START"), STOP("STOP"), PROGRESS("PROGRESS"), DOWNLOAD("DOWNLOAD"), CLIENT_EVENT("CLIENT_EVENT");

        private String state;
        EventType(String state) {
            this.state = state;
        }

        public String getValue() { return this.state; }
    }

    /**
     * This is an inner class, not a static one, so each LogEvent also holds a reference to the
     * LogRequestModel that created it.
     */
    private class LogEvent {
        private String eventId;
        private String eventType;
        private long timestamp;
        private String contentId;
        private int contentLength;
        private String contentType;
        private String rootContentId;
        private int currentPosition;

        public LogEvent(String uuid, EventType eventType, long timestamp, String targetId,
                        int contentLengthInSec, String contentType, String rootContentIdUuid, int currentPosition) {
            this.eventId = uuid;
            // eventType must not be null, since calling getValue on null throws
            // NullPointerException.
            this.eventType = eventType.getValue();
            this.timestamp = timestamp;
            this.contentId = targetId;
            this.contentLength = contentLengthInSec;
            this.contentType = contentType;
            this.rootContentId = rootContentIdUuid;
            this.currentPosition = currentPosition;
        }
    }

    /**
     * The field names profileId, guest and events must match the query's variables. Only $events
     * is marked required (!).
     */
    private static class Variables {
        private final String profileId;
        private final GuestDataInputModel guest;
        private final List<LogEvent> events;

        public Variables(String profileId, GuestDataInputModel guest, List<LogEvent> events) {
            this.profileId = profileId;
            this.guest = guest;
            this.events = events;
        }
    }
}
