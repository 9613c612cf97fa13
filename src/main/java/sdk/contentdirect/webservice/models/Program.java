/*
 * Describes a broadcast or guide program, including sports and episode fields, with a helper that
 * picks one guidance rating by preferred category.
 */
package sdk.contentdirect.webservice.models;

import java.util.Date;

public class Program {

    public String Id;

    public String Type;

    public String SubType;

    public String Name;

    public String EpisodeTitle;

    public String SportId;

    public String SportsOrganizationId;

    public String ImageUrl;

    public String Language;

    /**
     * A primitive field, so an absent value reads as 0 rather than null; ReleaseYear behaves the
     * same way.
     */
    public int Runtime;

    public java.util.List<GuidanceRatingThumbnail> GuidanceRatings;

    public String ShortDescription;

    public String Description;

    public String MovieOfficialUrl;

    public int ReleaseYear;

    public java.util.List<String> Directors;

    public java.util.List<String> Cast;

    public java.util.List<String> Genres;

    public Date ReleaseDate;

    public String SeasonNumber;

    public String EpisodeNumber;

    public String EpisodeImageUrl;

    public String RootId;

    public Date GameDate;

    public Date OriginalAirDate;

    /**
     * Uses the same selection as the product thumbnail. Categories are tried in the caller's order
     * against every rating, and the first rating is the fallback when nothing matches. The result
     * is null only when the rating list is missing or empty.
     */
    public GuidanceRatingThumbnail getGuidanceRatingThumbnail(java.util.List<java.lang.Integer> preferredCategories) {

        if (GuidanceRatings == null || GuidanceRatings.isEmpty()) {
            return null;
        }

        if (preferredCategories != null) {

            for(Integer categoryCode : preferredCategories) {

                for (GuidanceRatingThumbnail rating: GuidanceRatings) {
                    if(categoryCode.equals(rating.CategoryCode)){
                        return rating;
                    }
                }
            }
        }

        return GuidanceRatings.get(0);
    }
}
