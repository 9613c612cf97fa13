package com.evtetec.data.analytics.objects;

import com.google.gson.annotations.SerializedName;

/**
 * This class is a POJO object to store session details inside of the request body Object.
 */
@SuppressWarnings("unused")
public class SessionProperties {
    /* The ID of the session */
    @SerializedName("id") private String id;

    /* The locale of the session */
    @SerializedName("lo") private String locale;

    /* The country of the session */
    @SerializedName("c") private String country;

    /* The language detail of the session */
    @SerializedName("ld") private String languageDetails;

    /**
     * Method to access the ID for the session.
     *
     * @return A String value for the ID for the session
     */
    public String getId() {
        // One class serves both the top-level session in RequestBody and the session inside each
        // record. Both write the keys "id", "lo", "c" and "ld".
        return id;
    }

    /**
     * Method to access the LOCALE for the session.
     *
     * @return A String value for the LOCALE for the session
     */
    public String getLocale() {
        // Locale, country and language details are stored as given. Nothing here checks that they
        // agree with each other.
        return locale;
    }

    /**
     * Method to access the COUNTRY for the session.
     *
     * @return A String value for the country locale for the session
     */
    public String getCountry() {
        return country;
    }

    /**
     * Method to access the LANGUAGE DETAILS for the session.
     *
     * @return A String value for the LANGUAGE DETAILS language locale for the session
     */
    public String getLanguageDetails() {
        return languageDetails;
    }

    /* Setters */

    /**
     * Method to set sessions properties id
     *
     * @param id The sessions properties id
     */
    public void setId(String id) {
        // Setters accept null and empty strings alike. Only null removes the key from Gson's
        // default output.
        this.id = id;
    }

    /**
     * Method to set sessions properties locale
     *
     * @param locale The sessions properties locale
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Method to set sessions properties country
     *
     * @param country The sessions properties country
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Method to set sessions properties language details
     *
     * @param languageDetails The sessions properties language details
     */
    public void setLanguageDetails(String languageDetails) {
        this.languageDetails = languageDetails;
    }

    @Override
    public String toString() {
        return "SessionProperties(" +
                "id=" + id +
                ", locale=" + locale +
                ", country=" + country +
                ", languageDetails=" + languageDetails +
                ")";
    }
}
