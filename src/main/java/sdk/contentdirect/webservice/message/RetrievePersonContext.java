package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.PersonContext;

public class RetrievePersonContext {

	private static String serviceName = "RetrievePersonContext";

	/**
	 * Creates a new RetrievePersonContext.Request instance.
	 *
	 * @return A new RetrievePersonContext.Request instance.
	 */
	public static Request createEmptyRequest()
	{
		// Request is an inner class, hence the enclosing instance.
		return new RetrievePersonContext().new Request();
	}
	/**
	 * Represents an Service Response for RetrievePersonContext message.
	 * 
	 *
	 */
	public class Response extends CoreResponseBase
	{
		/// <summary>
		/// Gets or sets the PersonContext property value of the service response
		/// </summary>
		public PersonContext PersonContext;

		public Response()
		{
			ServiceName = serviceName;
		}
	}

	/**
	 * Represents a Service Request for RetrievePersonContext message.
	 * 
	 *
	 */
	public class Request extends CoreRequestBase
	{
		/// <summary>
		/// Optional. Default is false. Determines if MediaContext should be returned with response
		/// </summary>
		public boolean IncludeMediaContext;
		/// <summary>
		/// Optional. Default is false. User preferences will be returned in response
		/// </summary>
		public boolean IncludePreferences;
		/// <summary>
		/// Optional. Default is false. Determines if qualified related products should be returned with response
		/// </summary>
		public boolean IncludeQualifiedRelatedProducts;
		/// <summary>
		/// Id of the Person to query
		/// </summary>
		public Integer PersonId;

		/**
		 * The person is chosen by PersonId, which stays null until set. The three Include flags
		 * default to false.
		 */
		public Request()
		{
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse()
		{
			return new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseJson) {
			// Deserializes into this message's Response, whose PersonContext field holds the
			// result.
			return new JsonClientResponseParser<Response>(Response.class).fromJSONResponse(responseJson);
		}

	}
}
