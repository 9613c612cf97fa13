/*
 * Fetches metadata for a storefront page. GetRequestUrl puts the page Id and ExternalReference
 * into the path, and parseResponse reads the reply into the page, its products, channel brands,
 * channels and thumbnails of other pages. The outer instance made by createEmptyRequest owns both
 * the Request and the Response that getEmptyResponse creates.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.ChannelBrands;
import sdk.contentdirect.webservice.models.Channels;
import sdk.contentdirect.webservice.models.Products;
import sdk.contentdirect.webservice.models.StorefrontPage;
import sdk.contentdirect.webservice.models.StorefrontPageThumbnail;

public class RetrieveStorefrontPageMetadata
{
		//Request names
	private static String serviceName = "StorefrontPage";

	public static Request createEmptyRequest()
	{
		return new RetrieveStorefrontPageMetadata().new Request();
	}
		
	
	public class Request extends MetadataRequestBase {
		public Integer Id;
		public String ExternalReference;
		
		public Request() {
			super(RetrieveStorefrontPageMetadata.serviceName);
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
		 * Uses Id when it is set, otherwise ExternalReference, since the URL can be built from
		 * ExternalReference alone.
		 */
		public String getRequestKey() {
			// Id 12 gives RequestName + "_12". With Id null and ExternalReference "home" the key
			// is RequestName + "_home", and with both null it is RequestName + "_null".
			return RequestName + "_" + (Id != null ? Id.toString() : ExternalReference);
		}

		public String GetRequestUrl() {
			String requestUrl = getBaseUrl();

			// Both segments are added when both fields are set, Id first: Id 12 with "home" gives
			// base + "/Id/12/ExternalReference/home".
			if(Id != null)
				requestUrl += "/Id/" + Id;

			// Only null is checked, so an empty ExternalReference still adds
			// "/ExternalReference/".
			if(ExternalReference != null)
				requestUrl += "/ExternalReference/" + ExternalReference;

			return requestUrl;
		}
	}

	
	public class Response extends MetadataResponseBase {
		public StorefrontPage Page;
		public List<Products> Products;
		public List<ChannelBrands> ChannelBrands;
		public List<StorefrontPageThumbnail> Pages;
		public List<Channels> Channels;
			
		public Response() {
			ServiceName = RetrieveStorefrontPageMetadata.serviceName;
		}
	}
}
