package com.evtetec.data.analytics.objects;

import com.google.gson.annotations.SerializedName;

/**
 * This class is a POJO object to store application properties inside of the request body Object.
 */
@SuppressWarnings("unused")
public class AppProperties {
    /* Bundle Identifier */
    @SerializedName("id") private String bundleId;

    /* Bundle Install Date */
    @SerializedName("in") private Long installDate;

    /* SDK Version */
    @SerializedName("llv") private String libVersion;

    /* Bundle Display Name */
    @SerializedName("n") private String bundleDisplayName;

    /* Platform */
    @SerializedName("p") private String platform;

    /* Bundle Update Date */
    @SerializedName("up") private Long updateDate;

    /* Bundle Version */
    @SerializedName("v") private String version;

    /**
     * Method to access the APPLICATION BUNDLE IDENTIFIER for the installed application.  The bundle ID uniquely identifies
     * a single app.
     *
     * @return A String representation of the APPLICATION BUNDLE IDENTIFIER for the installed application
     */
    public String getBundleId() {
        // Gson writes this field under "id", not "bundleId". The annotation sets the JSON key, so
        // renaming the Java field leaves the payload alone, but editing the annotation changes
        // what readers receive.
        return bundleId;
    }

    /**
     * Method to retrieve the install date of the application.
     *
     * @return A Long representing the install date of the application
     */
    public Long getInstallDate() {
        // This is a boxed Long, so an unset date stays null. By default Gson leaves null fields
        // out of the output, which means an unset date sends no "in" key, while zero sends 0.
        return installDate;
    }

    /**
     * Method to access the LIBRARY VERSION for the application.
     *
     * @return A String representation of the LIBRARY VERSION for the application
     */
    public String getLibVersion() {
        // The key is "llv", and it is unrelated to the Java name. Readers of the payload match on
        // the key.
        return libVersion;
    }

    /**
     * Method to access the current bundle name of the application.
     *
     * @return A String representation of the current bundle name of the application
     */
    public String getBundleDisplayName() {
        return bundleDisplayName;
    }

    /**
     * Method to retrieve the platform that the application is being used in.
     *
     * @return A String representation for the PLATFORM that the application is being used in
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * Method to retrieve the update date of the application.
     *
     * @return A Long representing the update date of the application
     */
    public Long getUpdateDate() {
        // The same null rule as installDate applies: an unset value omits "up" rather than sending
        // 0.
        return updateDate;
    }

    /**
     * Method to retrieve the version of the application.
     *
     * @return A String representing the version of the application
     */
    public String getVersion() {
        return version;
    }

    /* Setters */

    /**
     * Method to set the application bundle id
     *
     * @param bundleId The application bundle id
     */
    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    /**
     * Method to set the application install date
     *
     * @param installDate The application install date
     */
    public void setInstallDate(Long installDate) {
        this.installDate = installDate;
    }

    /**
     * Method to set the library version of the application
     *
     * @param libVersion The library version of the application
     */
    public void setLibVersion(String libVersion) {
        this.libVersion = libVersion;
    }

    /**
     * Method to set the application bundle display name
     *
     * @param bundleDisplayName The application bundle display name
     */
    public void setBundleDisplayName(String bundleDisplayName) {
        this.bundleDisplayName = bundleDisplayName;
    }

    /**
     * Method to set the application platform
     *
     * @param platform The application platform
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Method to set the application update date
     *
     * @param updateDate The application update date
     */
    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Method to set the application version
     *
     * @param version The application version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Each field is printed by its Java name, not its JSON key, and unset fields show as "null".
     * This text is therefore not the serialized form.
     */
    @Override
    public String toString() {
        return "AppProperties(" +
                "bundleId=" + bundleId +
                ", installDate=" + installDate +
                ", libVersion=" + libVersion +
                ", bundleDisplayName=" + bundleDisplayName +
                ", platform=" + platform +
                ", updateDate=" + updateDate +
                ", version=" + version +
                ")";
    }
}
