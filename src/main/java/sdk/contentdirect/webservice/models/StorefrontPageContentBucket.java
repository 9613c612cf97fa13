/*
 * Storefront page bucket whose kind is inferred from the entity type of its first catalog item. A
 * bucket that is not a product, brand or channel bucket counts as a playlist, and so does a bucket
 * with no items.
 */
package sdk.contentdirect.webservice.models;

import com.cd.sdk.lib.models.Identifier;
import com.cd.sdk.lib.models.enums.Enums;

import sdk.contentdirect.common.utilities.ListUtil;

public class StorefrontPageContentBucket {
    public String BackgroundImageUrl;

    public java.util.List<CatalogItem> CatalogItems;

    public Integer CategoryId;

    public StorefrontPageContentType ContentType;

    public Identifier ContentSourceId;

    public String DisplayType;

    public Integer Id;

    public String Name;

    /**
     * Only the first item is inspected, so a mixed bucket is classified by whichever item comes
     * first. A null or empty list is never a product bucket.
     */
    public boolean isProductBucket() {
        if (ListUtil.isNotNullOrEmpty(CatalogItems)) {
            return Enums.CatalogItemTypeEnum.PRODUCT.equals(Enums.CatalogItemTypeEnum.getEnum(CatalogItems.get(0).EntityType));
        }

        return false;
    }

    public boolean isChannelBrandBucket() {
        if (ListUtil.isNotNullOrEmpty(CatalogItems)) {
            return Enums.CatalogItemTypeEnum.BRAND.equals(Enums.CatalogItemTypeEnum.getEnum(CatalogItems.get(0).EntityType));
        }

        return false;
    }

    public boolean isChannelBucket() {
        if (ListUtil.isNotNullOrEmpty(CatalogItems)) {
            return Enums.CatalogItemTypeEnum.CHANNELS.equals(Enums.CatalogItemTypeEnum.getEnum(CatalogItems.get(0).EntityType));
        }

        return false;
    }

    public boolean isPlaylistBucket() {
        return !(isProductBucket() || isChannelBrandBucket() || isChannelBucket());
    }

    /**
     * Depends on ContentType rather than on the items, so it can be true alongside any of the
     * item-based checks.
     */
    public boolean isSavedSearchBucket() {
        return ContentType.equals(StorefrontPageContentType.SearchFilter);
    }
}
