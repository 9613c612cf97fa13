/*
 * Message pair for the UpdateProductRating service. The Request carries a ProductId and a Rating,
 * and the Response returns PeerRating and PeerRatingCount. createEmptyRequest creates the outer
 * instance that the Request keeps in owner to build Responses, and both sides share one service
 * name.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

public class UpdateProductRating {
	private static String serviceName= "UpdateProductRating";
	public class Request extends CoreRequestBase
	{
		public Request()
		{
			super(serviceName);
			owner = UpdateProductRating.this;
		}
		private UpdateProductRating owner;
		public Integer ProductId; 
		public Integer Rating;
	
		
		
		
		@Override
		public UpdateProductRating.Response getEmptyResponse()
		{
			return owner.new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String response) {
			JsonClientResponseParser<UpdateProductRating.Response> parser = new JsonClientResponseParser<UpdateProductRating.Response>(Response.class);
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
		 * Both are Integers, so either stays null when the parsed reply lacks it.
		 */
		public Integer PeerRating;
		public Integer PeerRatingCount;
		
	}
	
	public static UpdateProductRating.Request createEmptyRequest()
	{
		return (new UpdateProductRating()).new Request();
	}

}
