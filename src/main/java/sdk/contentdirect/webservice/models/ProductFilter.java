/*
 * Search filter whose @Expose fields Gson serializes under the capitalized names in
 * @SerializedName. SegmentationContext has no @Expose, so a Gson instance set to require @Expose
 * leaves it out. The list fields start as null, and Gson by default omits null fields, so unset
 * filters do not appear in the output.
 */
package sdk.contentdirect.webservice.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

@SuppressWarnings("FieldCanBeLocal")
public class ProductFilter {

    @Expose
    @SerializedName("Categories")
    public java.util.List<Integer> categories;

    @Expose
    @SerializedName("Facets")
    public java.util.List<Integer> facets;

    @Expose
    @SerializedName("CategoriesAsFacets")
    public boolean categoriesAsFacets;

    @Expose
    @SerializedName("People")
    public java.util.List<Double> people;

    @Expose
    @SerializedName("GuidanceRatings")
    public java.util.List<Integer> guidanceRatings;

    @Expose
    @SerializedName("ProductExternalReferenceType")
    public String productExternalReferenceType;

    @Expose
    @SerializedName("ProductExternalReferenceValue")
    public String productExternalReferenceValue;

    public Map<String, String> SegmentationContext;

    {
        categories = null;
        facets = null;
        guidanceRatings = null;
        people = null;
    }
}
