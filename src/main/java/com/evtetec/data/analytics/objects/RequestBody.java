package com.evtetec.data.analytics.objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class is a POJO object to store the request body to send to an analytics endpoint.
 */
@SuppressWarnings("unused")
public class RequestBody {
    /* Guest properties */
    @SerializedName("guest") private GuestProperties guestProperties;

    /* Application properties */
    @SerializedName("app") private AppProperties appProperties;

    /* Device properties */
    @SerializedName("device") private DeviceProperties deviceProperties;

    /* Event properties list */
    @SerializedName("events") private List<RecordProperties> eventProperties;

    /* Flex properties */
    @SerializedName("flex") private FlexProperties flexProperties;

    /* Session properties */
    @SerializedName("session") private SessionProperties sessionProperties;


    /* Getters */

    /**
     * Method to access the guest properties POJO object.  The guest properties POJO object includes information about
     * the user of the application (i.e. id and sub-id).
     *
     * @return The GuestProperties POJO object that holds the Guest details for the request
     */
    public GuestProperties getGuestProperties() {
        // Each part is its own nested object under a fixed key ("guest", "app", "device", "flex").
        // Under Gson's default settings, null parts are left out.
        return guestProperties;
    }

    /**
     * Method to access the application properties POJO object.  The application properties POJO object includes information about
     * the application being used (i.e. bundle id, platform, version, install date).
     *
     * @return The AppProperties POJO objects that holds App details for the request
     */
    public AppProperties getAppProperties() {
        return appProperties;
    }

    /**
     * Method to access the device properties POJO object.  The device properties POJO object includes information about
     * the device being used (i.e. device id, model, os, machine name, carrier).
     *
     * @return The DeviceProperties POJO objects that holds Device details for the request
     */
    public DeviceProperties getDeviceProperties() {
        return deviceProperties;
    }

    /**
     * Method to access the list of record properties POJO objects.  Each record holds the event that was fired and
     * its session.
     *
     * @return The list of RecordProperties POJO objects that holds Event details for the request
     */
    public List<RecordProperties> getEventProperties() {
        // Despite the name, this list holds RecordProperties, each pairing an event with a
        // session. Gson writes it as the JSON array "events": a null list omits the key, while an
        // empty list writes [].
        return eventProperties;
    }

    /**
     * Method to access the flex properties POJO object.  The flex properties POJO object includes optional information
     * about the event.
     *
     * @return The FlexProperties POJO objects that holds Flex details for the request
     */
    public FlexProperties getFlexProperties() {
        return flexProperties;
    }

    /**
     * Method to access the session properties POJO object.  The session properties POJO object includes information about
     * the session of the application.
     *
     * @return The SessionProperties POJO object
     */
    public SessionProperties getSessionProperties() {
        // This is the top-level "session" key, the same key that RecordProperties uses inside each
        // record. The two are separate objects, and no link is kept between them.
        return sessionProperties;
    }

    /**
     * Method to set the request body guest properties
     *
     * @param guestProperties The request body guest properties
     */
    public void setGuestProperties(GuestProperties guestProperties) {
        this.guestProperties = guestProperties;
    }

    /**
     * Method to set the request body app properties
     *
     * @param appProperties The request body app properties
     */
    public void setAppProperties(AppProperties appProperties) {
        this.appProperties = appProperties;
    }

    /**
     * Method to set the request body device properties
     *
     * @param deviceProperties The request body device properties
     */
    public void setDeviceProperties(DeviceProperties deviceProperties) {
        this.deviceProperties = deviceProperties;
    }

    /**
     * Method to set the request body record properties
     *
     * @param eventProperties The request body record properties
     */
    public void setEventProperties(List<RecordProperties> eventProperties) {
        // The caller's list is kept rather than copied, so records added to it later are
        // serialized too.
        this.eventProperties = eventProperties;
    }

    /**
     * Method to set the request body flex properties
     *
     * @param flexProperties The request body flex properties
     */
    public void setFlexProperties(FlexProperties flexProperties) {
        this.flexProperties = flexProperties;
    }

    /**
     * Method to set the request body session properties
     *
     * @param sessionProperties The request body session properties
     */
    public void setSessionProperties(SessionProperties sessionProperties) {
        this.sessionProperties = sessionProperties;
    }

    /**
     * Nested objects print through their own toString, so this walks the whole tree, including
     * every record's event properties.
     */
    @Override
    public String toString() {
        return "RequestBody(" +
                "guestProperties=" + guestProperties +
                ", appProperties=" + appProperties +
                ", deviceProperties=" + deviceProperties +
                ", eventProperties=" + eventProperties +
                ", flexProperties=" + flexProperties +
                ")";
    }
}
