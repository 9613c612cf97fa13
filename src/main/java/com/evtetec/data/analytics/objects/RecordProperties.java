package com.evtetec.data.analytics.objects;

import com.google.gson.annotations.SerializedName;

/**
 * This class is a POJO object to store record properties inside of the request body Object.
 */
@SuppressWarnings("unused")
public class RecordProperties {
    /* Event properties */
    @SerializedName("event") private EventProperties event;

    /* Session properties */
    @SerializedName("session") private SessionProperties session;

    /* Getters */

    /**
     * Method to access the event properties POJO object.  The event properties POJO object includes information about the
     * specific event that was fired (i.e. id, timestamp, name, online/offline).
     *
     * @return The EventProperties POJO object
     */
    public EventProperties getEvent() {
        // Gson nests this object under "event". A null event drops that key, leaving only
        // "session" in the record.
        return event;
    }

    /**
     * Method to access the session properties POJO object.  The session properties POJO object includes information about
     * the session of the application using the event.
     *
     * @return The SessionProperties POJO object
     */
    public SessionProperties getSession() {
        // Each record carries its own session object, which is separate from the top-level session
        // in RequestBody.
        return session;
    }

    /* Setters */

    /**
     * Method to set the record property event property
     *
     * @param event The record property event property
     */
    public void setEvent(EventProperties event) {
        this.event = event;
    }

    /**
     * Method to set the record property session property
     *
     * @param session The record property session property
     */
    public void setSession(SessionProperties session) {
        this.session = session;
    }

    @Override
    public String toString() {
        return "RecordProperties(" +
                "event=" + event +
                ", session=" + session +
                ")";
    }
}
