/*
 * Builds the lookup for one product's metadata. createEmptyRequest gives a blank Request, and the
 * caller fills either the numeric Id or the external identifiers. GetRequestUrl turns whichever
 * fields are set into path segments after the base URL. parseResponse hands the JSON reply to
 * JsonClientResponseParser, which yields a Response with the product and its channel brand. The
 * service name "Product" reaches Request through its base constructor and reaches Response through
 * ServiceName.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.ChannelBrandThumbnail;
import sdk.contentdirect.webservice.models.ProductMetadata;

public class RetrieveProductMetadata 
{
		//Request names
	private static String serviceName = "Product";

		public static Request createEmptyRequest()
		{
			// Request is an inner, non-static class, so an outer instance is created only to own
			// it; getEmptyResponse then builds the Response on that same outer instance.
			return new RetrieveProductMetadata().new Request();
		}
		
		public class Request extends MetadataRequestBase {
			public Integer Id;
			public String ExternalId;
			public String ProductExternalReference;	
			public String ProductExternalReferenceType;
			public String ProductPricingPlanExternalReference;
			public String ProductPricingPlanExternalReferenceType;
			
			public Request() {
				super(RetrieveProductMetadata.serviceName);
			}
			
			public Response getEmptyResponse() {
				return new Response();
			}
			
			public WebServicesResponseBase parseResponse(String response)
			{				
				JsonClientResponseParser<Response> responseParser = new JsonClientResponseParser<Response>(Response.class);					
				return responseParser.fromJSONResponse(response);			
			}
			
			/**
			 * Uses Id when set; a request identified only by external references is keyed by those
			 * references.
			 */
			public String getRequestKey() {
				if (Id != null)
					return RequestName + "_" + Id.toString();
				// With no Id, every field is concatenated and a null one prints as "null":
				// ExternalId "a1" alone gives RequestName + "_a1_null_null_null_null".
				return RequestName + "_" + ExternalId + "_" + ProductExternalReference + "_" + ProductExternalReferenceType
						+ "_" + ProductPricingPlanExternalReference + "_" + ProductPricingPlanExternalReferenceType;
			}
			public String GetRequestUrl() {
				// Segments always come in this fixed order. A string segment is skipped when it is
				// null or empty, while Id is skipped only when null. ExternalId "a1" with Id 5
				// gives base + "/ExternalId/a1/Id/5".
				String requestUrl = getBaseUrl();
				
				if(ExternalId != null && !ExternalId.isEmpty())
					requestUrl += "/ExternalId/" + ExternalId;
				
				if (Id != null)
					requestUrl += "/Id/" + Id;
								
				if (ProductExternalReference != null && !ProductExternalReference.isEmpty())
					requestUrl += "/" + "ProductExternalReference/" + ProductExternalReference;
				
				if (ProductExternalReferenceType != null && !ProductExternalReferenceType.isEmpty())
					requestUrl += "/" + "ProductExternalReferenceType/" + ProductExternalReferenceType;
				
				if (ProductPricingPlanExternalReference != null && !ProductPricingPlanExternalReference.isEmpty())
					requestUrl += "/" + "ProductPricingPlanExternalReference/" + ProductPricingPlanExternalReference;
				
				if (ProductPricingPlanExternalReferenceType != null && !ProductPricingPlanExternalReferenceType.isEmpty())
					requestUrl += "/" + "ProductPricingPlanExternalReferenceType/" + ProductPricingPlanExternalReferenceType;
				
				return requestUrl;
			}			
		}
		public class Response extends MetadataResponseBase {
			public ProductMetadata Product;
			public ChannelBrandThumbnail ChannelBrand;
			public Response() {
				ServiceName = RetrieveProductMetadata.serviceName;
			}
		}
}
