package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.MergedProduct;

/**
 * A message associated with the RetrieveProductMetadata and RetrieveProductContext Webservice Requests. 
 * 
 *
 */
public class RetrieveMergedProduct
{
	/**
	 * Sent as the service name of the merged request and stamped on every merged Response.
	 */
	private static String serviceName = "ProductMerged";
	
	/**
	 * Creates a new RetrieveMergedProduct.Request instance with Metadata and Context properties initialized but
	 * no values set for them. 
	 *
	 * @return A new RetrieveMergedProduct.Request instance. 
	 */
	public static Request createEmptyRequest()
	{
		// Request is an inner (non-static) class, so it needs an enclosing RetrieveMergedProduct
		// instance. A throwaway one is created on each call.
		return new RetrieveMergedProduct().new Request();
	}
	
	/// <summary>
	/// Represents an Response for GetMerged message. 
	/// </summary>
	public class Response extends MergedResponseBase<RetrieveProductMetadata.Response, RetrieveProductContext.Response>
	{
		/// <summary>
		/// A MergedProduct instance represents the Metadata and Context message response values all in one. 
		/// </summary>
		public MergedProduct MergedProduct;
		
		/**
		 * Tags the response with the merged service name. It also marks the response as one whose
		 * metadata and context halves are combined by mergeResponses.
		 */
		public Response()
		{
			ServiceName = serviceName;
			shouldMerge = true;
		}
		
		/**
		 * Builds MergedProduct from metaResponse and coreResponse, so both halves should be filled
		 * before this runs. Calling it again replaces the earlier MergedProduct.
		 */
		@Override
		public void mergeResponses()
		{
			MergedProduct = new MergedProduct(metaResponse, coreResponse);
		}	
	}
	
	/**
	 * Facade over a RetrieveProductMetadata request and a RetrieveProductContext request. Each
	 * setter writes its value into whichever sub-request uses it and also keeps a local copy, and
	 * the getters return that copy. Writing to the sub-requests directly bypasses the copies, so
	 * the getters would then report stale values.
	 */
	public class Request extends MergedRequestBase<RetrieveProductMetadata.Request, RetrieveProductMetadata.Response, RetrieveProductContext.Request, RetrieveProductContext.Response>
	{
		/**
		 * Both sub-requests must exist before any setter runs, because every setter casts and
		 * writes into them. The four class fields must name the same types as the sub-requests
		 * created here, or the casts in the setters will not match.
		 */
		public Request()
		{
			super(serviceName);
			
			metaRequest = RetrieveProductMetadata.createEmptyRequest(); 
			coreRequest = RetrieveProductContext.createEmptyRequest(); 
			
			metaRequestClazz = RetrieveProductMetadata.Request.class;
			metaResponseClazz = RetrieveProductMetadata.Response.class;
			coreRequestClazz = RetrieveProductContext.Request.class;
			coreResponseClazz = RetrieveProductContext.Response.class;			
		}
	
		/**
		 * Returns an empty merged Response, not either of the sub-responses.
		 */
		@Override
		public Response getEmptyResponse()
		{
			return new Response();
		}
	
		/**
		 * Deserializes into this message's merged Response type.
		 */
		@Override
		public WebServicesResponseBase parseResponse(String responseJson) {
			return new JsonClientResponseParser<Response>(Response.class).fromJSONResponse(responseJson);
		}
		
		/// <summary>
		/// Optional. Default is null. Product Ids of products of the program who are episodic parts.
		/// </summary>
		private List<Integer> episodicChildProducts;
		
		/// <summary>
		/// Optional. Default is null. The ExternalId of the product to retrieve. 
		/// </summary>
		private String externalId;
		
		/// <summary>
		/// Optional. Default is false. Determines if EntitlementContext should be returned with response
		/// </summary>
		private boolean includeEntitlementContext;
		
		/// <summary>
		/// Optional. Default is false. Determines if MediaContext should be returned with response
		/// </summary>
		private boolean includeMediaContext;

		/// <summary>
		/// Optional. Default is false. Determines if OrderablePricingPlans, attached to the product,  should be returned with response
		/// </summary>
		private boolean includeOrderablePricingPlans;
		
		/// <summary>
		/// Optional. Default is false. User preferences will be returned in response
		/// </summary>
		private boolean includePreferences;

		/// <summary>
		/// Optional. Default is false. Determines if qualified related products should be returned with response
		/// </summary>
		private boolean includeQualifiedRelatedProducts;
		
		/// <summary>
		/// Optional. Default is false. Determines if product viewing context should be returned
		/// </summary>
		private boolean includeViewingContext;

		/// <summary>
		/// Optional. Default is null. ExternalReference of the Product to retrieve
		/// </summary>
		private String productExternalReference;

		/// <summary>
		/// Optional. Default is null. ExternalReferenceType of the Product to retrieve
		/// </summary>
		private String productExternalReferenceType;

		/// <summary>
		/// Optional. Default is null. Product Id of the product to retrieve 
		/// </summary>
		private Integer productId;

		/// <summary>
		/// Optional. Default is null. ExternalReference of the ProductPriceModel to highlight
		/// </summary>
		private String productPricingPlanExternalReference;

		/// <summary>
		/// Optional. Default is null. ExternalReferenceType of the ProductPriceModel to highlight
		/// </summary>
		private String productPricingPlanExternalReferenceType;

		/// <summary>
		/// Optional. Default is null. Redemption codes to use to determine if user has qualified for any discounted price
		/// </summary>
		private List<String> redemptionCodes;
		
		
		/**
		 * Optional. Default is null. Product Ids of products of the program who are episodic parts.
		 *
		 * @param episodicChildProducts the episodic child products
		 */
		public void setEpisodicChildProducts(List<Integer> episodicChildProducts) {
			((RetrieveProductContext.Request)coreRequest).EpisodicChildProducts = episodicChildProducts;
			// Only the context request takes episodic child products, and the metadata request is
			// left as it was. The list is shared by reference with the context request, so later
			// edits to it show in both.
			this.episodicChildProducts = episodicChildProducts;
		}

		/**
		 * Optional. Default is null. Product Ids of products of the program who are episodic parts.
		 *
		 * @return episodic child products
		 */		
		public List<Integer> getEpisodicChildProducts() {
			// Returns the local copy, not a value read back from the context request.
			return episodicChildProducts;
		}

		/**
		 * Optional. Default is null. The ExternalId of the product to retrieve.
		 *
		 * @param externalId the external id
		 */
		public void setExternalId(String externalId) {
			((RetrieveProductMetadata.Request)metaRequest).ExternalId = externalId;
			// Only the metadata request takes an external id.
			this.externalId = externalId;
		}

		/**
		 * Optional. Default is null. The ExternalId of the product to retrieve.
		 *
		 * @return external id
		 */
		public String getExternalId() {
			return externalId;
		}

		/**
		 * Sets Optional. Default is false. Determines if EntitlementContext should be returned with response
		 *
		 * @param includeEntitlementContext value
		 */
		public void setIncludeEntitlementContext(boolean includeEntitlementContext) {
			((RetrieveProductContext.Request)coreRequest).IncludeEntitlementContext = includeEntitlementContext;
			// The entitlement, media, pricing plan, preference, related-product and viewing flags
			// go only to the context request. Booleans default to false on both sides.
			this.includeEntitlementContext = includeEntitlementContext;
		}

		/**
		 * Determines if EntitlementContext should be returned with response
		 *
		 * @return includeEntitlementContext value
		 */
		public boolean getIncludeEntitlementContext() {
			return includeEntitlementContext;
		}

		/**
		 * Sets Optional. Default is false. Determines if MediaContext should be returned with response
		 *
		 * @param includeMediaContext value
		 */
		public void setIncludeMediaContext(boolean includeMediaContext) {
			((RetrieveProductContext.Request)coreRequest).IncludeMediaContext = includeMediaContext;
			this.includeMediaContext = includeMediaContext;
		}

		/**
		 * Determines if MediaContext should be returned with response
		 *
		 * @return includeMediaContext value
		 */
		public boolean getIncludeMediaContext() {
			return includeMediaContext;
		}

		/**
		 * Sets Optional. Default is false. Determines if OrderablePricingPlans, attached to the product, should be returned with response
		 *
		 * @param includeOrderablePricingPlans value
		 */
		public void setIncludeOrderablePricingPlans(boolean includeOrderablePricingPlans) {
			((RetrieveProductContext.Request)coreRequest).IncludeOrderablePricingPlans = includeOrderablePricingPlans;
			this.includeOrderablePricingPlans = includeOrderablePricingPlans;
		}

		/**
		 * Determines if OrderablePricingPlans should be returned with response
		 *
		 * @return includeOrderablePricingPlans value
		 */
		public boolean getIncludeOrderablePricingPlans() {
			return includeOrderablePricingPlans;
		}

		/**
		 * Sets Optional. Default is false. User preferences will be returned in response
		 *
		 * @param includePreferences value
		 */
		public void setIncludePreferences(boolean includePreferences) {
			((RetrieveProductContext.Request)coreRequest).IncludePreferences = includePreferences;
			this.includePreferences = includePreferences;
		}

		/**
		 * Determines if User preferences will be returned in response
		 *
		 * @return the include preferences
		 */
		public boolean getIncludePreferences() {
			return includePreferences;
		}

		/**
		 * Sets Optional. Default is false. Determines if qualified related products should be returned with response
		 *
		 * @param includeQualifiedRelatedProducts value
		 */
		public void setIncludeQualifiedRelatedProducts(boolean includeQualifiedRelatedProducts) {
			((RetrieveProductContext.Request)coreRequest).IncludeQualifiedRelatedProducts = includeQualifiedRelatedProducts;
			this.includeQualifiedRelatedProducts = includeQualifiedRelatedProducts;
		}

		/**
		 * returns if qualified related products should be returned with response
		 *
		 * @return the includeQualifiedRelatedProducts value
		 */
		public boolean getIncludeQualifiedRelatedProducts() {
			return includeQualifiedRelatedProducts;
		}

		/**
		 * Sets Optional. Default is false. Determines if product viewing context should be returned.
		 *
		 * @param includeViewingContext value
		 */
		public void setIncludeViewingContext(boolean includeViewingContext) {
			((RetrieveProductContext.Request)coreRequest).IncludeViewingContext = includeViewingContext;
			this.includeViewingContext = includeViewingContext;
		}

		/**
		 * Determines if product viewing context should be returned.
		 *
		 * @return includeViewingContext value
		 */
		public boolean getIncludeViewingContext() {
			return includeViewingContext;
		}

		/**
		 * Optional. Default is null. ExternalReference of the Product to retrieve
		 *
		 * @param productExternalReference the product external reference
		 */
		public void setProductExternalReference(
				String productExternalReference) {
			((RetrieveProductMetadata.Request)metaRequest).ProductExternalReference = productExternalReference;
			((RetrieveProductContext.Request)coreRequest).ProductExternalReference = productExternalReference;
			// Both sub-requests get the same external reference. Setting it on only one would let
			// them look up different products.
			this.productExternalReference = productExternalReference;
		}

		/**
		 * Optional. Default is null. ExternalReference of the Product to retrieve
		 *
		 * @return the external reference
		 */
		public String getProductExternalReference() {
			return productExternalReference;
		}

		/**
		 * Optional. Default is null. ExternalReferenceType of the Product to retrieve
		 *
		 * @param productExternalReferenceType the product external reference type
		 */
		public void setProductExternalReferenceType(
				String productExternalReferenceType) {
			((RetrieveProductMetadata.Request)metaRequest).ProductExternalReferenceType = productExternalReferenceType;
			((RetrieveProductContext.Request)coreRequest).ProductExternalReferenceType = productExternalReferenceType;
			this.productExternalReferenceType = productExternalReferenceType;
		}	

		/**
		 * Optional. Default is null. ExternalReferenceType of the Product to retrieve
		 *
		 * @return the external reference type
		 */
		public String getProductExternalReferenceType() {
			return productExternalReferenceType;
		}

		/**
		 * Optional. Default is null. Product Id of the product to retrieve 
		 *
		 * @param productId the product id
		 */
		public void setProductId(Integer productId) {
			((RetrieveProductMetadata.Request)metaRequest).Id = productId;
			((RetrieveProductContext.Request)coreRequest).ProductId = productId;
			// The metadata request names this field Id, while the context request names it
			// ProductId. Both receive the same value, and null clears it on both.
			this.productId = productId;
		}

		/**
		 * Optional. Default is null. Product Id of the product to retrieve		 
		 *
		 * @return the product id
		 */
		public Integer getProductId() {
			return productId;
		}	

		/**
		 * Optional. Default is null. ExternalReference of the ProductPriceModel to highlight
		 *
		 * @return the product pricing plan external reference
		 */
		public String getProductPricingPlanExternalReference() {
			return productPricingPlanExternalReference;
		}

		/**
		 * Sets the ProductPricingPlanExternalReference of the metadata and context requests to the given value.
		 *
		 * @param productPricingPlanExternalReference the product pricing plan external reference
		 */
		public void setProductPricingPlanExternalReference(
				String productPricingPlanExternalReference) {
			((RetrieveProductMetadata.Request)metaRequest).ProductPricingPlanExternalReference = productPricingPlanExternalReference;
			((RetrieveProductContext.Request)coreRequest).ProductPricingPlanExternalReference = productPricingPlanExternalReference;
			this.productPricingPlanExternalReference = productPricingPlanExternalReference;
		}	

		/**
		 * Optional. Default is null. ExternalReferenceType of the ProductPriceModel to highlight
		 *
		 * @return the product pricing plan external reference type
		 */
		public String getProductPricingPlanExternalReferenceType() {
			return productPricingPlanExternalReferenceType;
		}

		/**
		 * Optional. Default is null. ExternalReferenceType of the ProductPriceModel to highlight
		 *
		 * @param productPricingPlanExternalReferenceType the product pricing plan external reference type
		 */
		public void setProductPricingPlanExternalReferenceType(
				String productPricingPlanExternalReferenceType) {
			((RetrieveProductMetadata.Request)metaRequest).ProductPricingPlanExternalReferenceType = productPricingPlanExternalReferenceType;
			((RetrieveProductContext.Request)coreRequest).ProductPricingPlanExternalReferenceType = productPricingPlanExternalReferenceType;
			// The pricing plan reference type goes to both sub-requests.
			this.productPricingPlanExternalReferenceType = productPricingPlanExternalReferenceType;
		}	

		/**
		 * Optional. Default is null. Redemption codes to use to determine if user has qualified for any discounted price
		 *
		 * @param redemptionCodes the redemption codes
		 */
		public void setRedemptionCodes(List<String> redemptionCodes) {
			((RetrieveProductContext.Request)coreRequest).RedemptionCodes = redemptionCodes;
			// Only the context request uses redemption codes. As with episodic child products, the
			// list reference is shared rather than copied.
			this.redemptionCodes = redemptionCodes;
		}

		/**
		 * Optional. Default is null. Redemption codes to use to determine if user has qualified for any discounted price
		 *
		 * @return redemption codes
		 */
		public List<String> getRedemptionCodes() {
			return redemptionCodes;
		}	
	}
}
