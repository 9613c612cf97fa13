/*
 * Carries the data for the SubmitAnonymousOrder service call. The Request holds an email, the
 * cart, payment instruments, redemption codes, shipping and signature options. The Response holds
 * the placed Order and its signature string. createEmptyRequest creates the outer object and its
 * inner Request, which returns an empty Response or parses a JSON string into one.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.AdditionalProperty;
import sdk.contentdirect.webservice.models.Order;
import sdk.contentdirect.webservice.models.PaymentInstrument;
import sdk.contentdirect.webservice.models.ShippingAddress;
import sdk.contentdirect.webservice.models.ShoppingCart;

public class SubmitAnonymousOrder {
	private static String serviceName = "SubmitAnonymousOrder";

	public static Request createEmptyRequest() {
		return new SubmitAnonymousOrder().new Request();
	} // createEmptyRequest
	
	public class Response extends CoreResponseBase {
		public Order Order;
		public String OrderSignature;
		
		public Response() {
			this.ServiceName = serviceName;
		}
	}
	
	public class Request extends CoreRequestBase {
		private SubmitAnonymousOrder owner;
		public List<AdditionalProperty> AdditionalProperties;
		public String Email;
		public String ExternalOrderNumber;
		public boolean IncludeSignature;
		public List<PaymentInstrument> PaymentInstruments;
		public List<String> RedemptionCodes;
		/**
		 * Defaults to true while IncludeSignature defaults to false; callers must set it to false
		 * to turn notification off.
		 */
		public boolean SendNotification = true;
		public String ShipToName;
		public ShippingAddress ShippingAddress;
		public Integer ShippingMethodId;
		public ShoppingCart ShoppingCart;
		public Integer SignatureSerializationType;
		public Float ValidationAmount;
		
		
		public Request() {
			super(serviceName);
			// Stored so getEmptyResponse can create the inner Response.
			this.owner = SubmitAnonymousOrder.this;
		}
		
		@Override
		public Response getEmptyResponse() {
			return this.owner.new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseString) {
			return new JsonClientResponseParser<Response>(Response.class).fromJSONResponse(responseString);
		}
	}
	
	
}
