package com.evtetec.data.analytics.objects;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * This class is a POJO object to store event properties inside of the record properties Object.
 */
@SuppressWarnings("unused")
public class EventProperties {
    /* Log priority of event */
    @SerializedName("ep") private Integer priority;

    /*Event timestamp */
    @SerializedName("ts") private Long timestamp;

    /* Log timestamp */
    @SerializedName("lts") private Long logTimestamp;

    /* Event name */
    @SerializedName("n") private String name;

    /* Event id */
    @SerializedName("id") private String id;

    /* Flag identifying from where the event happened (offline or online) */
    @SerializedName("of") private Integer onlineFlag;

    /* The controller or source of where the event occurred */
    @SerializedName("s") private String source;

    /* Event Session Sequence Number */
    @SerializedName("sn") private Long SessionSequenceNum;

    /* Is test flag */
    @SerializedName("it") private Integer isTest;

    /* Application level */
    @SerializedName("l") private Integer appLevel;

    /* Application Session Sequence Number */
    @SerializedName("asn") private Long appSessionSequenceNum;

    /* GSON JsonObject for event properties */
    @SerializedName("event_prop") private JsonObject eventProps;

    /* Getters */

    /**
     * Method to access the log priority of the specific event.
     *
     * @return An Integer value for log priority of the specific event
     */
    public Integer getPriority() {
        // This is an Integer, not an int. Null leaves the "ep" key out, which is different from
        // sending 0.
        return priority;
    }

    /**
     * Method to access the timestamp of when the event fired.
     *
     * @return A Long representing the timestamp of when the event fired
     */
    public Long getTimestamp() {
        // The timestamp ("ts") and the log timestamp ("lts") are separate fields. Nothing here
        // keeps them in step or fixes their unit.
        return timestamp;
    }

    /**
     * Method to access the log timestamp of the event.
     *
     * @return A Long representing the log timestamp of the event
     */
    public Long getLogTimestamp() {
        return logTimestamp;
    }

    /**
     * Method to access the NAME of specific event.
     *
     * @return A String representation for the NAME of specific event
     */
    public String getName() {
        return name;
    }

    /**
     * Method to access the ID data type specific to each event.
     *
     * @return A String representation for the ID data type specific to each event
     */
    public String getId() {
        return id;
    }

    /**
     * Method to access the FLAG IDENTIFYING FROM WHERE the event happened (specifically if it was offline or online).
     *
     * @return An Integer value for the FLAG IDENTIFYING FROM WHERE the event happened
     */
    public Integer getOnlineFlag() {
        return onlineFlag;
    }

    /**
     * Method to access the CONTROLLER or SOURCE of where the event occurred.
     *
     * @return A String representation for the source of where the event occurred
     */
    public String getSource() {
        return source;
    }

    /**
     * Method to access the SESSION SEQUENCE NUMBER for the event.
     * The SESSION SEQUENCE NUMBER represents the order of the event in a user's session.
     *
     * @return A Long representing the SESSION SEQUENCE NUMBER for the specific details of the event
     */
    public Long getSessionSequenceNum() {
        // The JSON key is "sn" whatever the capitalisation of the field name, but toString prints
        // the name as written.
        return SessionSequenceNum;
    }

    /**
     * Method to access the test flag of the event.
     *
     * @return An Integer value for the test flag of the event
     */
    public Integer getIsTest() {
        return isTest;
    }

    /**
     * Method to access the application level of the specific event.
     *
     * @return An Integer value for the application level of the specific event
     */
    public Integer getAppLevel() {
        return appLevel;
    }

    /**
     * Method to access the APPLICATION SESSION SEQUENCE NUMBER for the event.
     *
     * @return A Long representing the APPLICATION SESSION SEQUENCE NUMBER for the specific details of the event
     */
    public Long getAppSessionSequenceNum() {
        // "asn" is set independently of "sn"; no code here derives one from the other.
        return appSessionSequenceNum;
    }

    /**
     * Method that contains the attached properties related to a specific event as key-value pairs that were passed in
     * during the creation of the event data point in a JsonObject.
     *
     * @return A JsonObject that contains the attached properties related to a specific event as key-value pairs
     */
    public JsonObject getEventProps() {
        // This returns the held JsonObject itself, not a copy. Changes made through it alter what
        // this event serializes.
        return eventProps;
    }

    /* Setters */

    /**
     * Method to set the event properties priority
     *
     * @param priority The event properties priority
     */
    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    /**
     * Method to set the event properties timestamp value
     *
     * @param timestamp The event properties timestamp value
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Method to set the event properties log timestamp of the event
     *
     * @param logTimestamp The event properties log timestamp of the event
     */
    public void setLogTimestamp(Long logTimestamp) {
        this.logTimestamp = logTimestamp;
    }

    /**
     * Method to set the event properties name
     *
     * @param name The event properties name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Method to set the event properties id value
     *
     * @param id The event properties id value
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Method to set the event properties online/offline flag
     *
     * @param onlineFlag The event properties online/offline flag
     */
    public void setOnlineFlag(Integer onlineFlag) {
        this.onlineFlag = onlineFlag;
    }

    /**
     * Method to set the event properties controller/source
     *
     * @param source The event properties controller/source
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Method to set the event properties session sequence number
     *
     * @param sessionSequenceNum The event properties session sequence number
     */
    public void setSessionSequenceNum(Long sessionSequenceNum) {
        // No "this." is needed here: the parameter differs from the field in case, so the left
        // side can only be the field.
        SessionSequenceNum = sessionSequenceNum;
    }

    /**
     * Method to set the event properties test flag
     *
     * @param isTest The event properties test flag
     */
    public void setIsTest(Integer isTest) {
        this.isTest = isTest;
    }

    /**
     * Method to set the event properties application level
     *
     * @param appLevel The event properties application level
     */
    public void setAppLevel(Integer appLevel) {
        this.appLevel = appLevel;
    }

    /**
     * Method to set the event properties application session sequence number
     *
     * @param appSessionSequenceNum The event properties application session sequence number
     */
    public void setAppSessionSequenceNum(Long appSessionSequenceNum) {
        this.appSessionSequenceNum = appSessionSequenceNum;
    }

    /**
     * Method to set the json object event properties properties
     *
     * @param eventProps The json object event properties properties
     */
    public void setEventProps(JsonObject eventProps) {
        // The caller's JsonObject is kept by reference. Gson writes it as a nested object under
        // "event_prop", so later edits to it still show up, and null leaves the key out.
        this.eventProps = eventProps;
    }

    /**
     * eventProps prints through JsonObject.toString, so it appears as compact JSON, while the
     * other fields print as plain values.
     */
    @Override
    public String toString() {
        return "EventProperties(" +
                "priority=" + priority +
                ", timestamp=" + timestamp +
                ", logTimestamp=" + logTimestamp +
                ", name=" + name +
                ", id=" + id +
                ", onlineFlag=" + onlineFlag +
                ", source=" + source +
                ", SessionSequenceNum=" + SessionSequenceNum +
                ", isTest=" + isTest +
                ", appLevel=" + appLevel +
                ", appSessionSequenceNum=" + appSessionSequenceNum +
                ", eventProps=" + eventProps +
                ")";
    }
}
