package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.InvalidCouponRedemption;
import sdk.contentdirect.webservice.models.ListThumbnail;
import sdk.contentdirect.webservice.models.ProductContext;

/**
 * A Message associated with the RetrieveProductContext Web service Request.  
 * 
 *
 */
public class RetrieveProductContext 
{
	/**
	 * Also used as the context half of RetrieveMergedProduct.
	 */
	private static String serviceName = "RetrieveProductContext";
	
	/**
	 * Creates a new RetrieveProductContext.Request instance with none of its properties initialized.
	 *
	 * @return RetrieveProductContext.Request instance
	 */
	public static Request createEmptyRequest()
	{
		// Request is an inner class, hence the enclosing instance. RetrieveMergedProduct.Request
		// calls this to build its context sub-request.
		return new RetrieveProductContext().new Request();
	}
	
	/**
	 * Represents an Service Response for GetContext message.
	 * 
	 *
	 */
	public class Response extends CoreResponseBase
	{
		/**
		 * Gets or sets a list of InvalidCouponRedemption instances that represent the InvalidCouponRedemptions property
		 * value of the service response.
		 */
		public List<InvalidCouponRedemption> InvalidCouponRedemptions;
		
		/**
		 * Gets or sets ProductContext for the retrieved product(s)
		 */
		public ProductContext ProductContext;
		
		/**
		 * Gets or sets contexts for all episodic products
		 */
		public List<ProductContext> ProductContexts;
		
		/**
		 * Gets or sets ListThumbnail to which the price being returned belongs to or original list to which ProductPriceModels recalculated belong.
		 */
		public List<ListThumbnail> ReferencedLists;
		
		/**
		 * Gets or sets the context id of the service response.
		 */
		public String ContextId;
		
		/**
		 * Used on its own, or as the coreResponse that RetrieveMergedProduct passes to
		 * MergedProduct.
		 */
		public Response()
		{
			ServiceName = serviceName;
		}
	}
	
	/**
	 * These public fields are written directly, through casts, by the
	 * RetrieveMergedProduct.Request setters. Renaming one breaks those setters. The merged request
	 * never sets ProductIds, so it stays null there.
	 * Booleans default to false and object fields to null.
	 */
	public class Request extends CoreRequestBase
	{
		/**
		 * Optional. Default is null. ProductIds of child products of the program who are episodic parts.
		 */
		public List<Integer> EpisodicChildProducts;
		
		/**
		 * Optional. Default is false. Determines if EntitlementContext should be returned with response
		 */
		public boolean IncludeEntitlementContext;
		
		/**
		 * Optional. Default is false. Determines if MediaContext should be returned with response
		 */
		public boolean IncludeMediaContext;

		/**
		 * Optional. Default is false. Determines if OrderablePricingPlans should be returned with response
		 */
		public boolean IncludeOrderablePricingPlans;
		
		/**
		 * Optional. Default is false. User preferences will be returned in response
		 */
		public boolean IncludePreferences;

		/**
		 * Optional. Default is false. Determines if qualified related products should be returned with response
		 */
		public boolean IncludeQualifiedRelatedProducts;
		
		/**
		 * Optional. Default is false. Determines if product viewing context should be returned
		 */
		public boolean IncludeViewingContext;

		/**
		 * Optional. Default is null. ExternalReference of the Product to retrieve
		 */
		public String ProductExternalReference;

		/**
		 * Optional. Default is null. ExternalReferenceType of the Product to retrieve
		 */
		public String ProductExternalReferenceType;

		/**
		 * Optional. Default is null. Product Id of the product to retrieve
		 */
		public Integer ProductId;

		/**
		 * Optional. Default is null. A list of multiple Product Ids 
		 */
		public List<Integer> ProductIds;
		
		/**
		 * Optional. Default is null. ExternalReference of the ProductPriceModel to highlight
		 */
		public String ProductPricingPlanExternalReference;

		/**
		 * Optional. Default is null. ExternalReferenceType of the ProductPriceModel to highlight
		 */
		public String ProductPricingPlanExternalReferenceType;

		/**
		 * Optional. Default is null. Redemption codes to use to determine if user has qualified for any discounted price
		 */
		public List<String> RedemptionCodes;
		
		public Request()
		{
			// The service name is shared with every Response of this message.
			super(serviceName);
		}
		
		@Override
		public Response getEmptyResponse() 
		{
			return new Response();
		}
	
		@Override
		public WebServicesResponseBase parseResponse(String responseJson) 
		{
			return new JsonClientResponseParser<Response>(Response.class).fromJSONResponse(responseJson);
		}
	}
}
