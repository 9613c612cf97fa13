package com.cd.sdk.lib.models.analytics;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A class that represents an analytical event that has been fired within the app
 */
public class AnalyticsEvent implements Cloneable {

    private static final String TAG = AnalyticsEvent.class.getSimpleName();

    private String action;
    private String category;
    private String screenName;
    private HashMap<String, String> arguments;
    private Date timeStamp;

    public AnalyticsEvent() {}

    /**
     * Creates an event stamped with the current time
     * @return The new event, or null if action, category or screen name is null or empty
     */
    public static AnalyticsEvent createAnalyticsEvent(String action, String category, String screenName, HashMap<String, String> args) {
        // Stays null when validation fails, so callers must check the result.
        AnalyticsEvent analyticsEvent = null;

        // Only action, category and screen name are checked. The arguments may still be null.
        if (action != null && !action.isEmpty() &&
                category != null && !category.isEmpty() &&
                screenName != null && !screenName.isEmpty()) {
            analyticsEvent = new AnalyticsEvent();

            analyticsEvent.setAction(action);
            analyticsEvent.setCategory(category);
            analyticsEvent.setScreenName(screenName);
            // There is no setter for the timestamp, so only this factory sets it. Events made with
            // the public constructor have a null timestamp.
            analyticsEvent.timeStamp = new Date();
            // The caller's map is stored by reference, so later changes to it show up in this
            // event.
            analyticsEvent.setArguments(args);
        }

        return analyticsEvent;
    }

    /**
     * Get an analytics TrackEvent's Action string
     * @return String containing action
     */
    public String getAction() {
        return action;
    }

    /**
     * Set an analytics TrackEvent's Action string
     * @param action String containing action
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Get an analytics TrackEvent's Category string
     * @return String containing Category
     */
    public String getCategory() {
        return category;
    }

    /**
     * Set an analytics TrackEvent's category string
     * @param category String containing category
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Get an analytics TrackEvent's Screen string
     * @return String containing Screen
     */
    public String getScreenName() {
        return screenName;
    }

    /**
     * Set an analytics TrackEvent's screen string
     * @param screenName String containing screen
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Get an analytics TrackEvent's arguments HashMap
     * @return HashMap containing all custom arguments
     */
    public HashMap<String, String> getArguments() {
        // Returns the stored map itself, not a copy. Changes to it alter this event.
        return arguments;
    }

    /**
     * Set an analytics TrackEvent's arguments HashMap
     * @param args HashMap containing all custom arguments
     */
    public void setArguments(HashMap<String, String> args) {
        // Stores the reference, not a copy.
        this.arguments = args;
    }

    /**
     * Get an analytics TrackEvent's Timestamp
     * @return Date containing timestamp of analytics event creation
     */
    public Date getTimeStamp() { return timeStamp; }

    /**
     * Returns a string translation of this TrackEvent class
     */
    @Override
    public String toString() {
        return "Action: " + this.getAction() +
                ", Category: " + this.getCategory() +
                ", Screen: " + this.getScreenName() +
                "Args: " + this.getArguments();
    }

    /**
     * Copies this event, giving the copy its own copy of the arguments map.
     *
     * @return - a copy of {@link AnalyticsEvent}
     */
    @Override
    public Object clone(){
        AnalyticsEvent analyticsEvent = null;
        try {
            // super.clone copies fields shallowly. Because the class implements Cloneable, the
            // exception below is not reached.
            analyticsEvent = (AnalyticsEvent) super.clone();
        } catch (CloneNotSupportedException e) {
            // not expected to occur
        }
        // The copy gets its own arguments map, so adding or removing entries on one event does not
        // affect the other. The keys and values are immutable Strings, so the two can share them.
        analyticsEvent.arguments = this.arguments == null ? null : (HashMap<String, String>)this.arguments.clone();
        return analyticsEvent;
    }

    /**
     * Defines a set of methods for manually creating an AnalyticsEvent object
     * and assigning the proper diagnostic attributes to it
     */
    public interface IEventBuilder {

        /**
         * Formats the specific provider dimensions
         * @param actionResId The action resource id
         * @return The formatted string
         */
        String getAction(Integer actionResId);

        /**
         * Formats the specific provider dimensions
         * @param categoryResId The category resource id
         * @return The formatted string
         */
        String getCategory(Integer categoryResId);

        /**
         * Formats the specific provider dimensions
         * @param screenResId The screen resource id
         * @return The formatted string
         */
        String getScreen(Integer screenResId);

        /**
         * Formats the specific provider dimensions
         * @return The formatted arguments
         */
        HashMap<String, String> getArguments(Map<Integer, ?> argumentResIds);

        /**
         * Builds an AnalyticsEvent object from the given parameters
         * @param actionResId The TrackEvent Action's resource ID.
         * @param categoryResId The TrackEvent Category's resource ID.
         * @param screenResId The TrackEvent Screen's resource ID.
         * @param argumentResIds The TrackEvent Arguments with their corresponding resource IDs.
         * @return a new instance of {@link AnalyticsEvent}
         */
        AnalyticsEvent createEventWithResourceIds(Integer actionResId,
                                                         Integer categoryResId,
                                                         Integer screenResId,
                                                         Map<Integer, ?> argumentResIds);
    }
}
