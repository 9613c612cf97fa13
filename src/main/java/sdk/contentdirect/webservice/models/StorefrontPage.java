/*
 * Plain public fields with no logic; any of them may be left null.
 */
package sdk.contentdirect.webservice.models;

import java.util.List;

/**
 * A storefront page.
 */
public class StorefrontPage {

    public Integer Id;
    public String Name;
    public Integer ChannelBrandId;
    public List<StorefrontPageFeaturedItem> FeaturedItems;
}
