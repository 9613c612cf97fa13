package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.PaymentInstrument;

/**
 * Core message that fetches one payment instrument, identified by the request's Id.
 */
public class RetrievePaymentInstrument {
	private static String serviceName = "RetrievePaymentInstrument";

	/**
	 * Creates a new RetrievePaymentInstrument.Request instance.
	 *
	 * @return A new RetrievePaymentInstrument.Request instance.
	 */
	public static Request createEmptyRequest()
	{
		// Request is an inner class, hence the enclosing instance.
		return new RetrievePaymentInstrument().new Request();
	}
	
	/**
	 * Represents an Service Response for RetrievePaymentInstrument message.
	 * 
	 *
	 */
	public class Response extends CoreResponseBase
	{
		/// <summary>
		/// Gets or sets the retrieved PaymentInstrument
		/// </summary>
		public PaymentInstrument PaymentInstrument;
		
		public Response()
		{
			ServiceName = serviceName;
		}			
	}
	
	/**
	 * Represents a Service Request for RetrievePaymentInstrument message.
	 * 
	 *
	 */
	public class Request extends CoreRequestBase
	{
		/// <summary>
		/// The Id of the payment instrument to retrieve.
		/// </summary>
		public Integer Id;
		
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
			// Deserializes into this message's Response, whose PaymentInstrument field holds the
			// result.
			return new JsonClientResponseParser<Response>(Response.class).fromJSONResponse(responseJson);
		}

	}
}
