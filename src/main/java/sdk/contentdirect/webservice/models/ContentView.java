package sdk.contentdirect.webservice.models;

import java.util.Date;

/******************************************************************************
 **
 **		Purpose: Class contains information for an content view resource
 **
 ******************************************************************************/
public class ContentView {
    /**
     * True if the user has viewed the content in the content view.
     */
    public boolean Complete;

    /**
     * When the user last viewed the content.
     */
    public Date LastViewed;

    /**
     * The pricing plan Id of the content.
     */
    public Integer PricingPlanId;

    /**
     * The product of this content view.
     */
    public ProductThumbnail Product;

    /**
     * The product Id.
     */
    public Integer ProductId;

    /**
     * The number of seconds into the content the user has viewed.
     */
    public Integer ProgressSeconds;
}
