package sdk.contentdirect.webservice.models;

/**
 * A guidance rating in a rating category.
 */
public class GuidanceRatingThumbnail {

    public Integer CategoryCode;
    public Integer Code;
    public String Name;
}
