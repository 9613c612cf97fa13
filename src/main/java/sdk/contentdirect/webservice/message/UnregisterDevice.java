/*
 * Defines the UnregisterDevice service call: a Request whose only own field is the
 * IncludeExternalData flag, and a Response with an ExternalData string. createEmptyRequest builds
 * the outer object and its inner Request, which yields an empty Response or parses a JSON string
 * into one.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

public class UnregisterDevice {
	private static String serviceName = "UnregisterDevice";
	
	public static UnregisterDevice.Request createEmptyRequest() {
		return new UnregisterDevice().new Request();
	} // createEmptyRequest
	
	public class Response extends CoreResponseBase {
		
		public String ExternalData;
		
		public Response() {
			this.ServiceName = serviceName;
		}
	}
	
	public class Request extends CoreRequestBase {
		private UnregisterDevice owner;
		public boolean IncludeExternalData;
		
		public Request() {
			super(serviceName);
			this.owner = UnregisterDevice.this;
		}
		
		@Override
		public Response getEmptyResponse() {
			return this.owner.new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseString) {
			return new JsonClientResponseParser<Response>(Response.class).fromJSONResponse(responseString);
		}
	}
}
