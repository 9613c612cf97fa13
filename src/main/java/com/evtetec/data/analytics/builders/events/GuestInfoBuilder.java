package com.evtetec.data.analytics.builders.events;

import com.evtetec.data.analytics.builders.CTOBuilder;
import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.util.Arrays;

/**
 * Builder class for Guest Info events.
 *
 * @see com.evtetec.data.analytics.builders.CTOBuilder
 */
public class GuestInfoBuilder extends CTOBuilder {

    /**
     * Private constructor used to force developers to create the builder using the Analytics Manager API
     */
    private GuestInfoBuilder() {
        super();
        eventType = EventType.GUEST_INFO;
    }

    /**
     * Creates Guest Info accepted builder.
     *
     * @param userId the unique swid of the user
     * @param userDomain the domain the user is registered under
     * @param guestInfoAction action taken to create this event
     * @return CTOBuilder   returns the GuestInfoBuilder object that was created
     */
    public static GuestInfoBuilder createGuestInfoBuilder(String userId, String userDomain, String guestInfoAction){
        GuestInfoBuilder guestInfoBuilder = new GuestInfoBuilder();
        try {
            // Braces are trimmed before validation, so "{}" becomes an empty string and is
            // rejected. A null passes through trimSwid and is then rejected by putVal.
            guestInfoBuilder.putVal("id", trimSwid(userId));
            guestInfoBuilder.putVal("d", trimSwid(userDomain));
            guestInfoBuilder.putVal("a", guestInfoAction);
            return guestInfoBuilder;
        } catch (CTOException e) {
            // The log shows the untrimmed inputs as they were passed in.
            guestInfoBuilder.logInvalidParameters(Arrays.asList("userId", "userDomain", "action"),
                    Arrays.asList(userId, userDomain, guestInfoAction));
        }
        return null;
    }

    /**
     * User's birthday year.
     *
     * @param guestInfoBirthdayYear User's birthday year value.
     */
    public void setBirthdayYear(Integer guestInfoBirthdayYear) {
        // Only the Integer checks apply, so any year is stored, including zero.
        putOptionalVal("bdy", guestInfoBirthdayYear);
    }

    /**
     * User's gender value.
     *
     * @param guestInfoGender User gender value.
     */
    public void setGender(String guestInfoGender) {
        putOptionalVal("g", guestInfoGender);
    }

    /**
     * User's city location.
     *
     * @param guestInfoCity User's city location.
     */
    public void setCity(String guestInfoCity) {
        putOptionalVal("c", guestInfoCity);
    }

    /**
     * User's state location.
     *
     * @param guestInfoState User's state location.
     */
    public void setState(String guestInfoState) {
        putOptionalVal("s", guestInfoState);
    }

    /**
     * User's country location.
     *
     * @param guestInfoCountry User's country location.
     */
    public void setCountry(String guestInfoCountry) {
        putOptionalVal("cntry", guestInfoCountry);
    }

    /**
     * User's subed id value.
     *
     * @param guestInfoSubId User's subed id value.
     */
    public void setUserSubId(String guestInfoSubId) {
        // This is trimmed like the id but stored as optional, so "{}" becomes an empty sub id
        // instead of failing.
        putOptionalVal("sid", trimSwid(guestInfoSubId));
    }

    /**
     * Returns the user id that is set in the builder.
     *
     * @return Returns the user id that is set in the builder as a string.
     */
    public String getUserId() {
        // The containsKey check avoids the error log that getVal writes for a missing key. An
        // absent value reads as an empty string.
        return containsKey("id") ? getVal("id") : "";
    }

    /**
     * Returns the user subed id that is set in the builder.
     *
     * @return Returns the user subed id that is set in the builder as a string.
     */
    public String getUserSubId() {
        return containsKey("sid") ? getVal("sid") : "";
    }

    /**
     * Returns the user domain that is set in the builder.
     *
     * @return Returns the user domain that is set in the builder as a string.
     */
    public String getUserDomain() {
        return containsKey("d") ? getVal("d") : "";
    }

    /**
     * Goes through the passed string (or null) and checks for swid bookends of { at the
     * beginning of the string and } at the end and removes them if they exist.
     *
     * @param str string that we need to check for swid bookends
     * @return String or null
     */
    private static String trimSwid(String str) {
        // Both braces must be present. "{abc" or "abc}" is returned unchanged, while "{abc}"
        // becomes "abc".
        if (str != null && str.startsWith("{") && str.endsWith("}")) {
            return str.substring(1, str.length() - 1);
        }
        return str;
    }
}
