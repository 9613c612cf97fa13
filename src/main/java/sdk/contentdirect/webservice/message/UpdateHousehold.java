/*
 * Message pair for the UpdateHousehold service, in which the Request sends a HouseholdThumbnail
 * and the Response has its own HouseholdThumbnail field. createEmptyRequest builds a throwaway
 * outer instance, and the Request stores it in owner so getEmptyResponse can create the inner
 * Response. Request and Response both carry the serviceName string.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.HouseholdThumbnail;

public class UpdateHousehold {
	private static String serviceName= "UpdateHousehold";
	public class Request extends CoreRequestBase
	{
		public Request()
		{
			super(serviceName);
			owner = UpdateHousehold.this;
		}
		private UpdateHousehold owner;
		public HouseholdThumbnail Household;
		
		@Override
		public UpdateHousehold.Response getEmptyResponse()
		{
			return owner.new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String response) {
			JsonClientResponseParser<UpdateHousehold.Response> parser = new JsonClientResponseParser<UpdateHousehold.Response>(Response.class);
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
		/**
		 * Separate from the request's Household field, so it is filled only from the parsed reply
		 * and never from the request.
		 */
		public HouseholdThumbnail Household;
		
	}
	
	public static UpdateHousehold.Request createEmptyRequest()
	{
		return (new UpdateHousehold()).new Request();
	}

}
