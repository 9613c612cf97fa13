/*
 * Asks for the context of one storefront page, chosen by Id or ExternalReference, and can also ask
 * for the available pages. The reply is parsed into qualifying page ids, a guide id, non-qualified
 * product ids, and channel and channel-brand contexts. The Request here defines no URL or key
 * method of its own.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.ChannelBrandContext;
import sdk.contentdirect.webservice.models.ChannelContext;

public class RetrieveStorefrontPageContext
{
	//Request names
	private static String serviceName = "RetrieveStorefrontPageContext";

			
	public static Request createEmptyRequest()
	{
		return new RetrieveStorefrontPageContext().new Request();
	}
	
	public class Request extends CoreRequestBase {
		/**
		 * Boxed Integer, so the Id can stay null when the page is chosen by ExternalReference; the
		 * primitive ReturnAvailablePages starts false.
		 */
		public Integer Id;
		public String ExternalReference;
		public boolean ReturnAvailablePages;
		
		public Request()  {
			super(RetrieveStorefrontPageContext.serviceName);
        }
        
        public Response getEmptyResponse() {
            return new Response();
        }
		
		public WebServicesResponseBase parseResponse(String response)
		{				
			JsonClientResponseParser<Response> responseParser = new JsonClientResponseParser<Response>(Response.class);					
			return responseParser.fromJSONResponse(response);			
		}
		
	}
	
	public class Response extends CoreResponseBase {
		public Integer Id;
		public List<Integer> QualifiedStorefrontPageIds;
		public String GuideId;
		public List<Integer> NonQualifiedProductIds;
		
		public List<ChannelBrandContext> ChannelBrandContexts;
		/**
		 * The name is singular, but the field holds a list of channel contexts.
		 */
		public List<ChannelContext> ChannelContext;	
		public String ContextId;
			
		public Response() {
			ServiceName = RetrieveStorefrontPageContext.serviceName;
		}
	}
}
