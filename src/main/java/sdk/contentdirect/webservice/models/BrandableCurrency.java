package sdk.contentdirect.webservice.models;

import com.google.gson.annotations.SerializedName;

/******************************************************************************
**
**		Purpose: Enumeration list for various currency codes
**
******************************************************************************/
public enum BrandableCurrency {
    /**
     * The currency of Facebook.
     */
    @SerializedName("100")
    FacebookCredits(100),

    /**
     * The points currency.
     */
    @SerializedName("13")
    MediaMojoPoints(13);

    private int value;

    private BrandableCurrency(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
