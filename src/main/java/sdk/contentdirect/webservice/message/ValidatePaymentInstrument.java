/*
 * Message pair for the ValidatePaymentInstrument service. The Request sends a PaymentInstrument
 * with an optional validation amount and currency, and the Response returns a Balance and its
 * Currency. createEmptyRequest makes the outer instance that the Request keeps in owner so it can
 * create matching Responses.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.PaymentInstrument;

public class ValidatePaymentInstrument {
	private static String serviceName= "ValidatePaymentInstrument";
	public class Request extends CoreRequestBase
	{
		public Request()
		{
			super(serviceName);
			owner = ValidatePaymentInstrument.this;
		}
		private ValidatePaymentInstrument owner;
		public PaymentInstrument PaymentInstrument;
		public Float ValidationAmount;
	    public String ValidationCurrency;
		
		
		
		@Override
		public ValidatePaymentInstrument.Response getEmptyResponse()
		{
			return owner.new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String response) {
			JsonClientResponseParser<ValidatePaymentInstrument.Response> parser = new JsonClientResponseParser<ValidatePaymentInstrument.Response>(Response.class);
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
		 * Balance is an Integer while the request's ValidationAmount is a Float, so amounts are
		 * not carried in the same numeric type in both directions.
		 */
		public Integer Balance;
	    public String  Currency;
		
	}
	
	public static ValidatePaymentInstrument.Request createEmptyRequest()
	{
		return (new ValidatePaymentInstrument()).new Request();
	}
}
