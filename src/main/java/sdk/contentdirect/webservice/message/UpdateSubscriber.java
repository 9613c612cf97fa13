/*
 * Message pair for the UpdateSubscriber service, in which the Request sends a Subscriber and the
 * Response holds a Subscriber of its own. createEmptyRequest builds the outer instance that the
 * Request stores in owner, so getEmptyResponse can create the inner Response tagged with the same
 * serviceName.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.Subscriber;

public class UpdateSubscriber {
	private static String serviceName= "UpdateSubscriber";
	public class Request extends CoreRequestBase
	{
		public Request()
		{
			super(serviceName);
			owner = UpdateSubscriber.this;
		}
		private UpdateSubscriber owner;
		public Subscriber Subscriber;
		
	    
		
		
		@Override
		public UpdateSubscriber.Response getEmptyResponse()
		{
			return owner.new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String response) {
			JsonClientResponseParser<UpdateSubscriber.Response> parser = new JsonClientResponseParser<UpdateSubscriber.Response>(Response.class);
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
		 * Distinct from the request's field; it is set only by parsing the reply.
		 */
		public Subscriber Subscriber;
		
	}
	
	public static UpdateSubscriber.Request createEmptyRequest()
	{
		return (new UpdateSubscriber()).new Request();
	}

}
