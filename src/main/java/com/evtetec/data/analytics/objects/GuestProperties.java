package com.evtetec.data.analytics.objects;

import com.google.gson.annotations.SerializedName;

/**
 * This class is a POJO object to store guest properties inside of the request body Object.
 */
@SuppressWarnings("unused")
public class GuestProperties {
    /* Guest identifier */
    @SerializedName("id") private String id;

    /* Guest sub-identifier */
    @SerializedName("sid") private String subId;

    /* Guest domain name */
    @SerializedName("d") private String domain;

    /* Guest 'andiu' value */
    @SerializedName("andiu") private String andiId;

    /* Getters */

    /**
     * Method to access the UNIQUE USER GUEST IDENTIFIER for the user of the application.
     *
     * @return A String representation for the UNIQUE USER IDENTIFIER for the user of the application
     */
    public String getId() {
        // The key "id" repeats across the property classes. It stays distinct in the payload only
        // because RequestBody nests this object under "guest".
        return id;
    }

    /**
     * Method to access the UNIQUE GUEST SUB IDENTIFIER for the user of the application.
     *
     * @return A String representation for the UNIQUE USER SUB IDENTIFIER for the user of the application.
     */
    public String getSubId() {
        return subId;
    }

    /**
     * Method to access the DOMAIN of the guest.
     *
     * @return A String representation of the DOMAIN of the guest
     */
    public String getDomain() {
        return domain;
    }

    /**
     * The key is "andiu". DeviceProperties has a field with the same Java name but serializes it
     * as "andid".
     */
    public String getAndiId() {
        return andiId;
    }

    /* Setters */

    /**
     * Method to set the guest property id value
     *
     * @param id The guest property id value
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Method to set the guest property sub id value
     *
     * @param subId The guest property sub id value
     */
    public void setSubId(String subId) {
        this.subId = subId;
    }

    /**
     * Method to set the guest property domain value
     *
     * @param domain The guest property domain value
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Method to set the guest property 'andiu' value
     *
     * @param andiId The guest property 'andiu' value
     */
    public void setAndiId(String andiId) {
        this.andiId = andiId;
    }

    @Override
    public String toString() {
        return "GuestProperties(" +
                "id=" + id +
                ", subId=" + subId +
                ", domain=" + domain +
                ", andiId=" + andiId +
                ")";
    }
}
