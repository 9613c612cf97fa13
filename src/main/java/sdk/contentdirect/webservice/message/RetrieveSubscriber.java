/*
 * Retrieves the subscriber record. The Request carries no fields of its own, and parseResponse
 * reads the JSON reply into a Response whose single Subscriber field holds the result. Both
 * classes take the "RetrieveSubscriber" service name.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.Subscriber;

	public class RetrieveSubscriber
	{
	//Request names
			private static String serviceName = "RetrieveSubscriber";

			public static Request createEmptyRequest()
			{
				// The outer instance exists only because Request is an inner class; it also owns
				// the Response created by getEmptyResponse.
				return new RetrieveSubscriber().new Request();
			}
				
			public class Request extends CoreRequestBase {
				public Request()  {
					super(RetrieveSubscriber.serviceName);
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
				public Subscriber Subscriber;		
				public Response() {
					ServiceName = RetrieveSubscriber.serviceName;
				}
			}
}
