package com.evtetec.data.analytics.objects;

import com.google.gson.annotations.SerializedName;

/**
 * This class is a POJO object to store flex properties inside of the request body Object.
 */
@SuppressWarnings("unused")
public class FlexProperties {
    /* Tier 1 of the flex data */
    @SerializedName("t1") private String tier1;

    /* Tier 2 of the flex data */
    @SerializedName("t2") private String tier2;

    /* Tier 3 of the flex data */
    @SerializedName("t3") private String tier3;

    /* Tier 4 of the flex data */
    @SerializedName("t4") private String tier4;

    /* Tier 5 of the flex data */
    @SerializedName("t5") private String tier5;
    /* Tier 6 of the flex data */
    @SerializedName("t6") private String tier6;

    /* Tier 7 of the flex data */
    @SerializedName("t7") private String tier7;
    /* Tier 8 of the flex data */
    @SerializedName("t8") private String tier8;

    /* Message of the flex data */
    @SerializedName("m") private String message;

    /* Getters */

    /**
     * Method to access the FLEX data for tier 1.
     *
     * @return A String representation of the FLEX data for tier 1.
     */
    public String getTier1() {
        // The keys "t1" to "t8" follow the tier number. The tiers are independent strings, and any
        // of them may be null, in which case Gson omits that key.
        return tier1;
    }

    /**
     * Method to access the FLEX data for tier 2.
     *
     * @return A String representation of the FLEX data for tier 2.
     */
    public String getTier2() {
        return tier2;
    }

    /**
     * Method to access the FLEX data for tier 3.
     *
     * @return A String representation of the FLEX data for tier 3.
     */
    public String getTier3() {
        return tier3;
    }

    /**
     * Method to access the FLEX data for tier 4.
     *
     * @return A String representation of the FLEX data for tier 4.
     */
    public String getTier4() {
        return tier4;
    }

    /**
     * Method to access the FLEX data for tier 5.
     *
     * @return A String representation of the FLEX data for tier 5.
     */
    public String getTier5() {
        return tier5;
    }

    /**
     * Method to access the FLEX data for tier 6.
     *
     * @return A String representation of the FLEX data for tier 6.
     */
    public String getTier6() {
        return tier6;
    }

    /**
     * Method to access the FLEX data for tier 7.
     *
     * @return A String representation of the FLEX data for tier 7.
     */
    public String getTier7() {
        return tier7;
    }

    /**
     * Method to access the FLEX data for tier 8.
     *
     * @return A String representation of the FLEX data for tier 8.
     */
    public String getTier8() {
        return tier8;
    }

    /**
     * Method to access the FLEX data for message.
     *
     * @return A String representation of the FLEX data for message.
     */
    public String getMessage() {
        // Here the key "m" holds the message, while DeviceProperties uses "m" for the machine
        // name. This is allowed because keys only need to be unique within one class.
        return message;
    }

    /* Setters */
    public void setTier1(String tier1) {
        // Values are stored with no checks. An empty string is kept and serialized, while null
        // drops the key.
        this.tier1 = tier1;
    }

    public void setTier2(String tier2) {
        this.tier2 = tier2;
    }

    public void setTier3(String tier3) {
        this.tier3 = tier3;
    }

    public void setTier4(String tier4) {
        this.tier4 = tier4;
    }

    public void setTier5(String tier5) {
        this.tier5 = tier5;
    }

    public void setTier6(String tier6) {
        this.tier6 = tier6;
    }

    public void setTier7(String tier7) {
        this.tier7 = tier7;
    }

    public void setTier8(String tier8) {
        this.tier8 = tier8;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The tiers print in number order, followed by the message, so the output follows the field
     * order.
     */
    @Override
    public String toString() {
        return "FlexProperties(" +
                "tier1=" + tier1 +
                ", tier2=" + tier2 +
                ", tier3=" + tier3 +
                ", tier4=" + tier4 +
                ", tier5=" + tier5 +
                ", tier6=" + tier6 +
                ", tier7=" + tier7 +
                ", tier8=" + tier8 +
                ", message=" + message +
                ")";
    }
}
