package sdk.contentdirect.webservice.models;

/**
 * An item of a playlist.
 */
public class PlaylistItem {

    public ProductThumbnail Product;
}
