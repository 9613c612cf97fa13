package com.evtetec.data.analytics.objects;

import com.google.gson.annotations.SerializedName;

/**
 * This class is a POJO object to store device properties inside of the request body Object.
 */
@SuppressWarnings("unused")
public class DeviceProperties {
    /* Unique identifier of a device */
    @SerializedName("id") private String id;

    /* Type of device id */
    @SerializedName("idt") private String idType;

    /* Secondary unique identifier of a device  */
    @SerializedName("id2") private String id2;

    /* Type of second device identifier  */
    @SerializedName("idt2") private String idType2;

    /* Model of the device  */
    @SerializedName("mo") private String model;

    /* Machine name of device  */
    @SerializedName("m") private String machine;

    /* User agent of the device */
    @SerializedName("ua") private String userAgent;

    /* Device operating system or platform */
    @SerializedName("o") private String os;

    /* Device operating system version or platform  */
    @SerializedName("ov") private String osVersion;

    /* Device manufacturer name */
    @SerializedName("mf") private String manufacturer;

    /* Cellular or internet service carrier */
    @SerializedName("ca") private String carrier;

    /* Jail broken or root device  */
    @SerializedName("jb") private Integer jailBroken;

    /* Device 'andid' value */
    @SerializedName("andid") private String andiId;

    /**
     * Method to access the UNIQUE DEVICE IDENTIFIER of the device the application is being used on.
     *
     * @return A String representation for the unique identifier of the device a user is operating
     */
    public String getId() {
        // Several keys here also appear in other classes, such as "id" and "m". Gson only needs
        // keys to be unique within one class. Two fields in this class with the same key would
        // make Gson throw when it builds the adapter.
        return id;
    }

    /**
     * Method to access the TYPE OF UNIQUE DEVICE IDENTIFIER for the device the application is being used on.
     *
     * @return A String representation of the TYPE OF UNIQUE DEVICE IDENTIFIER for the device the application is being used on
     */
    public String getIdType() {
        return idType;
    }

    /**
     * Method to access the secondary UNIQUE DEVICE IDENTIFIER of the device the application is being used on.
     *
     * @return A String representation for the secondary unique identifier of the device a user is operating
     */
    public String getId2() {
        // Each identifier pairs with its type field ("id2" with "idt2") only by name. Nothing here
        // ties them together, so setting one leaves the other unchanged.
        return id2;
    }

    /**
     * Method to access the TYPE OF SECONDARY UNIQUE DEVICE IDENTIFIER for the device the application is being used on.
     *
     * @return A String representation of the TYPE OF SECONDARY UNIQUE DEVICE IDENTIFIER for the device the application is being used on
     */
    public String getIdType2() {
        return idType2;
    }

    /**
     * Method to retrieve the model of the specific device that the application is being used on.
     *
     * @return A String representation for the model of the specific device that application is being used on.
     */
    public String getModel() {
        return model;
    }

    /**
     * Method to retrieve the 'machine' name of the device the application is being used on
     * @return A String representation of the machine of the device that the application is being used on
     */
    public String getMachine() {
        return machine;
    }

    /**
     * Method to retrieve the user agent of the device that the application is being used on.
     *
     * @return A String representation for the USER AGENT that the application is being used on
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Method to retrieve the operating system of the device that the application is being used on.
     *
     * @return A String representation for the OPERATING SYSTEM of the device that the application is being used on
     */
    public String getOs() {
        return os;
    }

    /**
     * Method to retrieve the operating system version of the device that the application is being used on.
     *
     * @return A String representing the version of operating system of the device that the application is being used on
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * Method to retrieve the manufacturer of the device that the application is being used on.
     *
     * @return A String representing the manufacturer of the device that the application is being used on.
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Method to retrieve the carrier of the service of the device that the application is being used on.
     *
     * @return A String representing the carrier of the service of the device that the application is being used on.
     */
    public String getCarrier() {
        return carrier;
    }

    /**
     * Method to denote a jail broken device.
     *
     * @return Returns an int boolean value
     */
    public Integer getJailBroken() {
        // This is an Integer rather than a boolean, so Gson writes a JSON number, and null leaves
        // the "jb" key out. The class puts no range on the value.
        return jailBroken;
    }

    /**
     * The key is "andid". GuestProperties has a field with the same Java name that maps to
     * "andiu", so the two are different values even though their accessors share a name.
     */
    public String getAndiId() {
        return andiId;
    }

    /* Setters */

    /**
     * Method to set the device id value
     *
     * @param id The device id value
     */
    public void setId(String id) {
        // Setters store values exactly as given, with no checks or trimming. Null is accepted and
        // removes the key from Gson's default output.
        this.id = id;
    }

    /**
     * Method to set the device id type value
     *
     * @param idType The device id type value
     */
    public void setIdType(String idType) {
        this.idType = idType;
    }

    /**
     * Method to set the second device id value
     *
     * @param id2 The second device id value
     */
    public void setId2(String id2) {
        this.id2 = id2;
    }

    /**
     * Method to set the second device id type value
     *
     * @param idType2 The second device id type value
     */
    public void setIdType2(String idType2) {
        this.idType2 = idType2;
    }

    /**
     * Method to set the device model value
     *
     * @param model The device model value
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Method to set the device machine name
     *
     * @param machine The device machine name
     */
    public void setMachine(String machine) {
        this.machine = machine;
    }

    /**
     * Method to set the device user agent value
     *
     * @param userAgent The device user agent value
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Method to set the device os value
     *
     * @param os The device os value
     */
    public void setOs(String os) {
        this.os = os;
    }

    /**
     * Method to set the device os version value
     *
     * @param osVersion The device os version value
     */
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Method to set the device manufacturer value
     *
     * @param manufacturer The device manufacturer value
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * Method to set the device carrier value
     *
     * @param carrier The device carrier value
     */
    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    /**
     * Method to set the device is jail broken value
     *
     * @param jailBroken The device is jail broken value
     */
    public void setJailBroken(Integer jailBroken) {
        this.jailBroken = jailBroken;
    }

    /**
     * Method to set the device 'andid' value
     *
     * @param andiId The device 'andid' value
     */
    public void setAndiId(String andiId) {
        this.andiId = andiId;
    }

    /**
     * Both device identifiers and the user agent appear here in plain text. Anything that logs
     * this object logs them too.
     */
    @Override
    public String toString() {
        return "DeviceProperties(" +
                "id=" + id +
                ", idType=" + idType +
                ", id2=" + id2 +
                ", idType2=" + idType2 +
                ", model=" + model +
                ", machine=" + machine +
                ", userAgent=" + userAgent +
                ", os=" + os +
                ", osVersion=" + osVersion +
                ", manufacturer=" + manufacturer +
                ", carrier=" + carrier +
                ", jailBroken=" + jailBroken +
                ", andiId=" + andiId +
                ")";
    }
}
