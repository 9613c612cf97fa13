/*
 * Describes the RemoveHousehold call: the Request names its target by Id, and the Response carries
 * nothing beyond the service name its constructor sets.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

public class RemoveHousehold {
	private static String serviceName = "RemoveHousehold";

	public static Request createEmptyRequest(){
		RemoveHousehold exposingClass = new RemoveHousehold();
		return exposingClass.new Request();
	}

	public class Response extends CoreResponseBase{
		public Response(){
			ServiceName = serviceName;
		}
	}

	public class Request extends CoreRequestBase{

		/**
		 * Boxed Integer, so it stays null until the caller assigns one.
		 */
		public Integer Id;

		public Request(){
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse() {
			return new Response();
		}

		@Override
		public  WebServicesResponseBase parseResponse(String responseString){
			JsonClientResponseParser<Response> parser = new JsonClientResponseParser<Response>(Response.class);
			return parser.fromJSONResponse(responseString);
		}
	}
}
