/*
 * Lightweight program summary for lists. ReleaseYear here is a nullable Integer, so a missing year
 * stays null, unlike the primitive year in the full program model.
 */
package sdk.contentdirect.webservice.models;

import java.util.Date;

public class ProgramThumbnail {

    public String Id;

    public String Name;

    public String EpisodeTitle;

    public String SeriesId;

    public String SeasonNumber;

    public String EpisodeNumber;

    public String ImageUrl;

    public String EpisodeImageUrl;

    public Integer ReleaseYear;

    public String Type;

    public String SubType;

    public Date ReleaseDate;

    public java.util.List<GuidanceRatingThumbnail> GuidanceRatings;

    public String ShortDescription;

    public String RootId;
}
