/*
 * Message pair for the UpdatePaymentInstrument service. The Request sends a PaymentInstrument with
 * an optional validation amount and currency, plus a flag for applying the change to
 * subscriptions, and the Response returns a PaymentInstrument. createEmptyRequest makes the outer
 * instance that the Request stores in owner so it can create Responses.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.PaymentInstrument;

public class UpdatePaymentInstrument {
	private static String serviceName= "UpdatePaymentInstrument";
	public class Request extends CoreRequestBase
	{
		public Request()
		{
			super(serviceName);
			owner = UpdatePaymentInstrument.this;
		}
		private UpdatePaymentInstrument owner;
		/**
		 * A primitive, so it is false unless a caller sets it, whereas ValidationAmount is a Float
		 * that stays null when unset.
		 */
		public boolean ApplyToSubscriptions; 
		public PaymentInstrument PaymentInstrument;
		public Float ValidationAmount;
	    public String ValidationCurrency;
	    
		
		
		@Override
		public UpdatePaymentInstrument.Response getEmptyResponse()
		{
			return owner.new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String response) {
			JsonClientResponseParser<UpdatePaymentInstrument.Response> parser = new JsonClientResponseParser<UpdatePaymentInstrument.Response>(Response.class);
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
		
		public PaymentInstrument PaymentInstrument;
		
	}
	
	public static UpdatePaymentInstrument.Request createEmptyRequest()
	{
		return (new UpdatePaymentInstrument()).new Request();
	}

}
