/*
 * Message pair for the UpdateDevicePin service: a Request carrying Password and DevicePin, and a
 * Response that adds no fields to its base class. createEmptyRequest makes a throwaway outer
 * instance so that the inner Request can exist. The Request keeps that instance in owner so it can
 * create matching Responses, and both sides carry the same service name.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

public class UpdateDevicePin
{
	private static String serviceName= "UpdateDevicePin";
	public class Request extends CoreRequestBase
	{
		public Request()
		{
			super(serviceName);
			owner = UpdateDevicePin.this;
		}
		private UpdateDevicePin owner;
		public String Password;
		public String DevicePin;
		
		
		@Override
		public UpdateDevicePin.Response getEmptyResponse()
		{
			return owner.new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String response) {
			JsonClientResponseParser<UpdateDevicePin.Response> parser = new JsonClientResponseParser<UpdateDevicePin.Response>(Response.class);
			return parser.fromJSONResponse(response);
		}
		
	}
	
	public class Response extends CoreResponseBase
	{
		public Response()
		{
			super();
			this.ServiceName = serviceName;
		}
		

		
	}
	
	public static UpdateDevicePin.Request createEmptyRequest()
	{
		return (new UpdateDevicePin()).new Request();
	}

}
