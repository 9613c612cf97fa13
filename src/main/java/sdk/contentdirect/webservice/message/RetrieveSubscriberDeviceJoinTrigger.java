/*
 * Retrieves the join trigger for a subscriber device and returns it as a string in the Response.
 * Request and Response extend WebServicesRequestBase and WebServicesResponseBase directly rather
 * than the Core types. Response extends toString with the trigger value.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

public class RetrieveSubscriberDeviceJoinTrigger
{
	//Request names
	private static String serviceName= "RetrieveSubscriberDeviceJoinTrigger";	

	public static Request createEmptyRequest()
	{
		return new RetrieveSubscriberDeviceJoinTrigger().new Request();
	}
		
	public class Request extends WebServicesRequestBase {

		public Request()
		{
			super(RetrieveSubscriberDeviceJoinTrigger.serviceName);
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
		public String JoinTrigger;
				
		
		public Response() {
			ServiceName = RetrieveSubscriberDeviceJoinTrigger.serviceName;
		}
		
		@Override
		public String toString()
		{
			String result = super.toString();
			// Appends to the base text instead of replacing it, so the base output comes first,
			// then one "JoinTrigger: ..." line; a null trigger prints as "JoinTrigger: null".
			result += "JoinTrigger: " + JoinTrigger + "\n";
			return result;
		}
	}
	
	
}
