/*
 * Holds the data for the SubmitAnonymousGiftOrder service call. The Request carries buyer and
 * recipient contact details, the cart, payment instruments, shipping and notification settings.
 * The Response carries the resulting Order and an order signature string. createEmptyRequest
 * builds the outer object and its inner Request, which then gives an empty Response or parses a
 * JSON string into one; both sides name the same service.
 */
package sdk.contentdirect.webservice.message;

import java.util.Date;
import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.AdditionalProperty;
import sdk.contentdirect.webservice.models.Order;
import sdk.contentdirect.webservice.models.PaymentInstrument;
import sdk.contentdirect.webservice.models.ShippingAddress;
import sdk.contentdirect.webservice.models.ShoppingCart;

public class SubmitAnonymousGiftOrder {
	private static String serviceName = "SubmitAnonymousGiftOrder";
	
	public static SubmitAnonymousGiftOrder.Request createEmptyRequest() {
		return new SubmitAnonymousGiftOrder().new Request();
	} // createEmptyRequest
	
	
	public class Response extends CoreResponseBase {
		public Order Order;
		public String OrderSignature;
		
		public Response() {
			this.ServiceName = serviceName;
		}
	}
	
	public class Request extends CoreRequestBase {
		private SubmitAnonymousGiftOrder owner;
		public List<AdditionalProperty> AdditionalProperties;
		public String Email;
		public String ExternalOrderNumber;
		public boolean IncludeSignature;
		public Date NotificationDate;
		public List<PaymentInstrument> PaymentInstruments;
		public String RecipientEmail;
		public String RecipientName;
		public List<String> RedemptionCodes;
		/**
		 * Defaults to true, unlike IncludeSignature, so callers must clear it explicitly to turn
		 * it off.
		 */
		public boolean SendNotification = true;
		public String SenderEmail;
		public String SenderMessage;
		public String SenderName;
		public String ShipToName;
		public ShippingAddress ShippingAddress;
		public Integer ShippingMethodId;
		public ShoppingCart ShoppingCart;
		public Integer SignatureSerializationType;
		public Float ValidationAmount;
		
		
		public Request() {
			super(serviceName);
			// Kept so getEmptyResponse can build a Response bound to this outer instance.
			this.owner = SubmitAnonymousGiftOrder.this;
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
