/*
 * Maps each entity base type to an int code. Gson reads and writes the constants by the string in
 * each SerializedName, and each string matches that constant's constructor argument. getValue
 * exposes the same number to Java code.
 */
package sdk.contentdirect.webservice.models;

import com.google.gson.annotations.SerializedName;

/*
 * Numeric identifier of an entity's base type, serialized as its number.
 */
public enum EntityType
{
    /**
     * Each annotation sits on the line before the constant it names, so the string and the
     * constructor argument must be changed together. Gson turns a JSON value that matches no name
     * into null rather than failing.
     */
    @SerializedName("16")

    AdditionalProperty(16), @SerializedName("24")
    Case(24), @SerializedName("7")
    Category(7), @SerializedName("17")
    Channel(17), @SerializedName("19")
    ChannelBrand(19), @SerializedName("20")
    ChannelBrandList(20), @SerializedName("13")
    Coupon(13), @SerializedName("6")
    CrossSellTag(6), @SerializedName("4")
    Discount(4), @SerializedName("11")
    DistributionChannel(11), @SerializedName("3")
    Media(3), @SerializedName("0")
    None(0), @SerializedName("21")
    Offering(21), @SerializedName("9")
    Person(9), @SerializedName("8")
    Playlist(8), @SerializedName("22")
    Policy(22), @SerializedName("2")
    PricingPlan(2), @SerializedName("1")
    Product(1), @SerializedName("10")
    ProductPricingPlan(10), @SerializedName("25")
    Program(25), @SerializedName("5")
    Segment(5), @SerializedName("12")
    SegmentationRule(12), @SerializedName("18")
    Service(18), @SerializedName("14")
    ShippingMethod(14), @SerializedName("15")
    Storefront(15), @SerializedName("23")
    UsageRule(23);

    /**
     * getValue reads this field, not the annotation, so the two can drift apart if only one is
     * edited.
     */
    private int value;

    EntityType(int value)
    {
        this.value = value;
    }

    public final int getValue()
    {
        return this.value;
    }
}
