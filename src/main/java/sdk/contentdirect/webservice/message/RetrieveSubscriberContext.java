/*
 * Retrieves the subscriber's context with a Request that has no fields. The JSON reply is read
 * into the preferred language, home and location countries, guidance rating category ids and a
 * context id. Request and Response are inner classes of one outer instance and share the service
 * name.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

public class RetrieveSubscriberContext
{
	//Request names
	private static String serviceName = "RetrieveSubscriberContext";
		
	public static Request createEmptyRequest()
	{
		return new RetrieveSubscriberContext().new Request();
	}
	
	public class Request extends CoreRequestBase {
		public Request()  {
			super(RetrieveSubscriberContext.serviceName);
        }
        
        public Response getEmptyResponse() {
            return new Response();
        }

			
		public WebServicesResponseBase parseResponse(String response)
		{				
			// Response.class tells the parser which type to build, while the declared return type
			// is the wider WebServicesResponseBase.
			JsonClientResponseParser<Response> responseParser = new JsonClientResponseParser<Response>(Response.class);					
			return responseParser.fromJSONResponse(response);			
		}
	}
	
	public class Response extends CoreResponseBase {
		public String PreferredLanguage;
		public String HomeCountry;
		public String LocationCountry;
		public List<Integer> GuidanceRatingsCategories;
		public String ContextId;
		
		public Response() {
			ServiceName = RetrieveSubscriberContext.serviceName;
		}
	}

}
