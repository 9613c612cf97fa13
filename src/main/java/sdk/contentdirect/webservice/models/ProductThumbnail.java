/*
 * Summary view of a catalog product with its identity, display fields, series, season and episode
 * placement, and search fields, plus helpers that pick a guidance rating and classify the product.
 * The fuller metadata model extends it and overrides the external check.
 */
package sdk.contentdirect.webservice.models;

import java.util.Date;

public class ProductThumbnail {

    public Integer Id;

    public String Name;

    public String HtmlTarget;

    public String SeriesHtmlTarget;

    public String SeasonHtmlTarget;

    public String ThumbnailUrl;

    public String ImageUrl;

    public Integer Runtime;

    public String ShortDescription;

    public Date ReleaseDate;

    public Date ReferenceDate;

    //////////////////////////////////////////////////////////////
    // Series
    //////////////////////////////////////////////////////////////

    public Boolean AllowMultiplePurchases;

    public Integer StructureType;

    public Boolean Standalone;

    public Integer SeriesId;

    public Integer SeasonNumber;

    public Integer SeasonId;

    public Integer EpisodeNumber;

    public Integer DisplayOrder;

    public String SeriesName;

    public String SeasonName;

    public Double PageId;

    //////////////////////////////////////////////////////////////
    // Search Thumbnail Fields
    //////////////////////////////////////////////////////////////

    public java.util.List<GuidanceRatingThumbnail> GuidanceRatings;

    public String ExternalId;

    public Integer LineOfBusiness;

    public String IndexName;

    public java.util.List<ExternalReference> ExternalReferences;

    public ProductThumbnail() {
    }

    /**
     * Tries categories in the caller's order, returning for each the first rating with that
     * CategoryCode, so preference order beats list position. Example: preferences [5, 2] with
     * ratings of category 2 then 5 return the category-5 rating. With no match or no preferences
     * the first rating is returned; the result is null only when there are no ratings.
     */
    public GuidanceRatingThumbnail getGuidanceRatingThumbnail(java.util.List<Integer> preferredCategories) {
        if (GuidanceRatings == null || GuidanceRatings.isEmpty()) {
            return null;
        }

        if (preferredCategories != null) {
            for (Integer categoryCode : preferredCategories) {
                for (GuidanceRatingThumbnail rating : GuidanceRatings) {
                    if (categoryCode.equals(rating.CategoryCode)) {
                        return rating;
                    }
                }
            }
        }

        return GuidanceRatings.get(0);
    }

    /**
     * External means the product is known only by an ExternalId and has no catalog Id.
     */
    public boolean isExternal() {
        return Id == null && ExternalId != null;
    }

    /**
     * True whenever at least one external reference exists, whatever its type.
     */
    public boolean hasSubscriptionExternalType() {

        if (ExternalReferences != null && ExternalReferences.size() > 0) {
            return true;
        }

        return false;
    }
}
