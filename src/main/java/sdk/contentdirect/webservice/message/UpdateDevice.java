/*
 * Defines the UpdateDevice service call, in which both the Request and the Response carry a single
 * SubscriberDevice. createEmptyRequest builds the outer object and its inner Request. The Request
 * returns an empty Response or parses a JSON string into one, and both set the same service name.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.SubscriberDevice;

public class UpdateDevice {
	private static String serviceName = "UpdateDevice";

	public static UpdateDevice.Request createEmptyRequest() {
		return new UpdateDevice().new Request();
	} // createEmptyRequest
	
	
	public class Response extends CoreResponseBase {
		
		public SubscriberDevice SubscriberDevice;
		
		public Response() {
			this.ServiceName = serviceName;
		}
	}
	
	public class Request extends CoreRequestBase {
		private UpdateDevice owner;
		public SubscriberDevice SubscriberDevice;
		
		
		public Request() {
			super(serviceName);
			this.owner = UpdateDevice.this;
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
