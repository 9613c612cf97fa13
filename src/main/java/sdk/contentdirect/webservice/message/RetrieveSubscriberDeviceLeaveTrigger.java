/*
 * Retrieves a subscriber device's leave trigger as a string, using a Request with no fields and a
 * Response that holds LeaveTrigger. Both classes derive from WebServicesRequestBase and
 * WebServicesResponseBase rather than the Core types.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

public class RetrieveSubscriberDeviceLeaveTrigger
{
	private static String serviceName= "RetrieveSubscriberDeviceLeaveTrigger";	

	public static Request createEmptyRequest()
	{
		return new RetrieveSubscriberDeviceLeaveTrigger().new Request();
	}
	
	public class Request extends WebServicesRequestBase {

		
		public Request()
		{
			super(RetrieveSubscriberDeviceLeaveTrigger.serviceName);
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
	
	public class Response extends WebServicesResponseBase {
		public String LeaveTrigger;
			
		public Response() {
			ServiceName = RetrieveSubscriberDeviceLeaveTrigger.serviceName;
		}
		
		@Override
		public String toString()
		{
			String result = super.toString();
			// Added after the base class's text and ended with a newline; a null trigger shows as
			// "LeaveTrigger: null".
			result += "LeaveTrigger: " + LeaveTrigger + "\n";
			return result;
		}
	}
}
