/*
 * Carries the data for the SubmitOrder service call. The Request holds the cart, payment
 * instruments inline or by id, a shipping address or address id, a captcha challenge and response,
 * and signature options. The Response holds a context id, the Order and its signature string.
 * createEmptyRequest makes the outer object and its inner Request, which returns an empty Response
 * or parses a JSON string into one.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.AdditionalProperty;
import sdk.contentdirect.webservice.models.Address;
import sdk.contentdirect.webservice.models.Order;
import sdk.contentdirect.webservice.models.PaymentInstrument;
import sdk.contentdirect.webservice.models.ShoppingCart;

public class SubmitOrder {
	private static String serviceName = "SubmitOrder";
	
	public static SubmitOrder.Request createEmptyRequest() {
		return new SubmitOrder().new Request();
	} // createEmptyRequest
	
	
	public class Response extends CoreResponseBase {
		public String ContextId;
		public Order Order;
		public String OrderSignature;
		
		public Response() {
			this.ServiceName = serviceName;
		}
		
	}
	
	public class Request extends CoreRequestBase {
		private SubmitOrder owner;
		public List<AdditionalProperty> AdditionalProperties;
		public String CaptchaChallenge;
		public String CaptchaResponse;
		public String ExternalOrderNumber;
		public boolean IncludeSignature;
		public List<Integer> PaymentInstrumentIds;
		public List<PaymentInstrument> PaymentInstruments;
		public boolean RecordPaymentInformation;
		public List<String> RedemptionCodes;
		/**
		 * This is a boxed Boolean, so it starts as null rather than false, unlike the primitive
		 * flags around it.
		 */
		public Boolean SendNotification;
		public String ShipToName;
		public Address ShippingAddress;
		public Integer ShippingAddressId;
		public Integer ShippingMethodId;
		public ShoppingCart ShoppingCart;
		public Integer SignatureSerializationType;
		public boolean UseDefaults;
		public Float ValidationAmount;
		
		
		public Request() {
			super(serviceName);
			// Stored so getEmptyResponse can create a Response on this outer instance.
			this.owner = SubmitOrder.this;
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
