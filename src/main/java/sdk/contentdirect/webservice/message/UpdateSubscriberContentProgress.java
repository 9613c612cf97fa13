/*
 * Message pair for the UpdateSubscriberContentProgress service. The Request reports playback
 * progress, completion flags and the viewed product and pricing plan, and the Response adds
 * nothing to its base class. Unlike most sibling messages, both classes extend
 * WebServicesRequestBase and WebServicesResponseBase directly rather than the Core bases.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

public class UpdateSubscriberContentProgress
{
	private static String serviceName= "UpdateSubscriberContentProgress";
	public class Request extends WebServicesRequestBase
	{
		public Request()
		{
			super(serviceName);
			owner = UpdateSubscriberContentProgress.this;
		}
		public Integer ProgressSeconds;
		/**
		 * StreamingComplete, ViewingComplete and the two Id fields are primitives, so they hold
		 * false or 0 unless assigned, while ProgressSeconds stays null until set.
		 */
		public boolean StreamingComplete;
		public String ViewContentReference;
		public boolean ViewingComplete;
		public int ViewedPricingPlanId;
		public int ViewedProductId;
		private UpdateSubscriberContentProgress owner;
		
		
		
		@Override
		public UpdateSubscriberContentProgress.Response getEmptyResponse()
		{
			return owner.new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String response) {
			JsonClientResponseParser<UpdateSubscriberContentProgress.Response> parser = new JsonClientResponseParser<UpdateSubscriberContentProgress.Response>(Response.class);
			return parser.fromJSONResponse(response);
		}
		
	}
	
	public class Response extends WebServicesResponseBase
	{
		public Response()
		{
			super();
			this.ServiceName = serviceName;
		}
	}
	
	public static UpdateSubscriberContentProgress.Request createEmptyRequest()
	{
		return (new UpdateSubscriberContentProgress()).new Request();
	}

}
