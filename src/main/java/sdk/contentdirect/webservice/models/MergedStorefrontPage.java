/*
 * Combines a storefront page's metadata with its context response so that only qualified content
 * remains: child pages, products, and featured items whose product qualifies. Qualified lists and
 * maps are built on first use after initialization and then cached; the channel brand and channel
 * maps are rebuilt while empty, and the channel map also whenever a different bucket is passed.
 * The featured items and getQualifiedProducts both depend on getQualifiedProductsMap, which writes
 * an empty NonQualifiedProductIds list into the context response when it is null.
 */
package sdk.contentdirect.webservice.models;

import com.cd.sdk.lib.models.enums.Enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import sdk.contentdirect.common.utilities.ListUtil;
import sdk.contentdirect.webservice.message.RetrieveStorefrontPageContext;
import sdk.contentdirect.webservice.message.RetrieveStorefrontPageMetadata;

public class MergedStorefrontPage extends MergedBase<RetrieveStorefrontPageMetadata.Response, RetrieveStorefrontPageContext.Response> {

    private java.util.List<StorefrontPageThumbnail> mQualifiedStorefrontPages;
    private java.util.List<StorefrontPageFeaturedItem> mQualifiedStorefrontPageFeaturedItems;
    private HashMap<Integer, ProductThumbnail> mQualifiedProductsMap;
    private Map<Integer, ChannelBrandThumbnail> mChannelBrandsMap;
    private Map<Integer, ChannelThumbnail> mChannelThumbnailsMap;
    private StorefrontPageContentBucket mChannelThumbnailsBucket;

    public MergedStorefrontPage(RetrieveStorefrontPageMetadata.Response metadataResponse, RetrieveStorefrontPageContext.Response contextResponse) {
        super(metadataResponse, contextResponse);
    }

    public StorefrontPage getStorefrontPage() {
        if (metadataResponse != null) {
            return metadataResponse.Page;
        } else {
            return null;
        }
    }

    /**
     * A null QualifiedStorefrontPageIds lets every page through; otherwise only pages with a
     * listed Id qualify. Example: ids [2] with pages 1 and 2 keeps page 2. Returns null before
     * initialization.
     */
    public java.util.List<StorefrontPageThumbnail> getQualifiedStorefrontPages() {
        if (mQualifiedStorefrontPages == null && isInitialized()) {
            mQualifiedStorefrontPages = new ArrayList<>();
            if (metadataResponse.Pages != null) {
                for (StorefrontPageThumbnail storefrontPageThumbnail : metadataResponse.Pages) {
                    if (contextResponse.QualifiedStorefrontPageIds == null || contextResponse.QualifiedStorefrontPageIds.contains(storefrontPageThumbnail.Id)) {
                        mQualifiedStorefrontPages.add(storefrontPageThumbnail);
                    }
                }
            }
        }

        return mQualifiedStorefrontPages;
    }

    /**
     * A featured item is kept only when its ProductId is a key of the qualified products map.
     */
    public java.util.List<StorefrontPageFeaturedItem> getQualifiedStorefrontPageFeaturedItems() {
        if (mQualifiedStorefrontPageFeaturedItems == null && isInitialized()) {
            mQualifiedStorefrontPageFeaturedItems = new ArrayList<>();
            if(metadataResponse.Page != null && metadataResponse.Page.FeaturedItems != null) {
                for(StorefrontPageFeaturedItem storefrontPageFeaturedItem : metadataResponse.Page.FeaturedItems) {
                    if(getQualifiedProductsMap().containsKey(storefrontPageFeaturedItem.ProductId)) {
                        mQualifiedStorefrontPageFeaturedItems.add(storefrontPageFeaturedItem);
                    }
                }
            }
        }
        return mQualifiedStorefrontPageFeaturedItems;
    }

    public boolean hasQualifiedProducts() {
        return getQualifiedProductsMap().size() > 0;
    }

    /**
     * Keys are Products.Key, and any key listed as non-qualified is excluded; a repeated key keeps
     * the later value. Example: products 10 and 11 with non-qualified [11] give a map holding only
     * 10.
     */
    public HashMap<Integer, ProductThumbnail> getQualifiedProductsMap() {
        if (mQualifiedProductsMap == null && isInitialized()) {
            mQualifiedProductsMap = new HashMap<>();
            if (contextResponse.NonQualifiedProductIds == null) {
                contextResponse.NonQualifiedProductIds = new ArrayList<>();
            }
            if (metadataResponse.Products != null) {
                for (Products product : metadataResponse.Products) {
                    if (!contextResponse.NonQualifiedProductIds.contains(product.Key)) {
                        mQualifiedProductsMap.put(product.Key, product.Value);
                    }
                }
            }
        }
        return mQualifiedProductsMap;
    }

    /**
     * Keeps PRODUCT-type catalog items whose EntityId is in the qualified map, in catalog order;
     * returns null before initialization or for a null list.
     */
    public java.util.List<ProductThumbnail> getQualifiedProducts(java.util.List<CatalogItem> catalogItems) {
        java.util.List<ProductThumbnail> qualifiedProducts = null;

        if (isInitialized() && catalogItems != null) {
            qualifiedProducts = new ArrayList<>();
            for (CatalogItem catalogItem : catalogItems) {
                if (catalogItem.EntityType != null && catalogItem.EntityType.equals(Enums.CatalogItemTypeEnum.PRODUCT.getValue())) {
                    if (getQualifiedProductsMap().containsKey(catalogItem.EntityId.intValue())) {
                        qualifiedProducts.add(getQualifiedProductsMap().get(Integer.valueOf(catalogItem.EntityId.intValue())));
                    }
                }
            }
        }
        return qualifiedProducts;
    }

    public Map<Integer, ChannelBrandThumbnail> getChannelBrands() {
        // Rebuilt while null or empty; it stays null when the metadata has no channel brands, and
        // a repeated key keeps the later brand.
        if (mChannelBrandsMap == null || mChannelBrandsMap.size() <= 0) {
            if (isInitialized() && metadataResponse.ChannelBrands != null) {
                mChannelBrandsMap = new HashMap<>();
                for (ChannelBrands channelBrand : metadataResponse.ChannelBrands) {
                    mChannelBrandsMap.put(channelBrand.Key, channelBrand.Value);
                }
            }
        }
        return mChannelBrandsMap;
    }

    @Override
    protected void mergeResponses() {

    }

    public Map<Integer, ChannelThumbnail> getChannels(StorefrontPageContentBucket contentBucket) {
        // The cache holds the channels of the last bucket asked for; another bucket rebuilds it.
        // LinkedHashMap keeps the catalog order.
        if (mChannelThumbnailsMap == null || mChannelThumbnailsMap.size() <= 0 || mChannelThumbnailsBucket != contentBucket) {
            mChannelThumbnailsBucket = contentBucket;
            // Cleared first, so a rebuild that cannot run returns null rather than the previous
            // bucket's channels.
            mChannelThumbnailsMap = null;
            java.util.List<CatalogItem> catalogItems = contentBucket.CatalogItems;
            if (isInitialized() && metadataResponse.Channels != null && catalogItems != null) {
                mChannelThumbnailsMap = new LinkedHashMap<>();
                // Each catalog item is compared with every channel, so the map follows catalog
                // order and holds only CHANNELS-type items whose EntityId equals a channel key.
                for (CatalogItem catalogItem : catalogItems) {
                    for (Channels channel : metadataResponse.Channels) {
                        if(catalogItem != null && catalogItem.EntityType != null && catalogItem.EntityType.equals(Enums.CatalogItemTypeEnum.CHANNELS.getValue())) {
                            if (channel != null && channel.Key != null && catalogItem.EntityId.intValue() == channel.Key.intValue()) {
                                mChannelThumbnailsMap.put(channel.Key, channel.Value);
                            }
                        }
                    }
                }
            }
        }

        return mChannelThumbnailsMap;
    }

    public ChannelBrandContext getCurrentPageChannelBrandContext() {
        // Returns the first channel brand context whose Id equals the page's ChannelBrandId, or
        // null when the page, its brand id or the context list is missing.
        if(getStorefrontPage() != null && getStorefrontPage().ChannelBrandId != null && ListUtil.isNotNullOrEmpty(contextResponse.ChannelBrandContexts)){
            for (ChannelBrandContext channelBrandContext : contextResponse.ChannelBrandContexts){
                if(channelBrandContext.Id != null && channelBrandContext.Id.equals(getStorefrontPage().ChannelBrandId)) {
                    return channelBrandContext;
                }
            }
        }
        return null;
    }
}
