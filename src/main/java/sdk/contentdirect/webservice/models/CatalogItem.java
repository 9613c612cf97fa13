package sdk.contentdirect.webservice.models;

/**
 * An entry of a storefront page bucket: an entity (see Enums.CatalogItemTypeEnum) and its id.
 */
public class CatalogItem {

    public Integer EntityType;
    public Integer EntityId;
}
