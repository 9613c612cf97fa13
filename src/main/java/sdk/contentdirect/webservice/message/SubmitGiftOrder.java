/*
 * Holds the data for the SubmitGiftOrder service call. The Request carries recipient and sender
 * details, the cart, payment instruments given inline or by id, and shipping by address or address
 * id. The Response carries the Order and its signature string. createEmptyRequest makes the outer
 * object and its inner Request, which can then give an empty Response or parse a JSON string into
 * one.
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

public class SubmitGiftOrder {
	private static String serviceName = "SubmitGiftOrder";

	public static SubmitGiftOrder.Request createEmptyRequest() {
		return new SubmitGiftOrder().new Request();
	} // createEmptyRequest
	
	public class Response extends CoreResponseBase {
		public Order Order;
		public String OrderSignature;
		
		public Response() {
			this.ServiceName = serviceName;
		}
	}
	
	public class Request extends CoreRequestBase {
		private SubmitGiftOrder owner;
		public List<AdditionalProperty> AdditionalProperties;
		public String ExternalOrderNumber;
		public boolean IncludeSignature;
		public Date NotificationDate;
		public List<Integer> PaymentInstrumentIds;
		public List<PaymentInstrument> PaymentInstruments;
		public String RecipientEmail;
		public String RecipientName;
		/**
		 * RecordPaymentInformation and UseDefaults start true here, while SendNotification and
		 * IncludeSignature start false. These defaults differ from SubmitGiftRedemptionOrder and
		 * SubmitAnonymousGiftOrder, so code that copies settings between those request types must
		 * set the flags explicitly.
		 */
		public boolean RecordPaymentInformation = true;
		public List<String> RedemptionCodes;
		public boolean SendNotification;
		public String SenderEmail;
		public String SenderMessage;
		public String SenderName;
		public String ShipToName;
		public ShippingAddress ShippingAddress;
		public Integer ShippingAddressId;
		public Integer ShippingMethodId;
		public ShoppingCart ShoppingCart;
		public Integer SignatureSerializationType;
		public Float ValidationAmount;
		public boolean UseDefaults = true;
		
		public Request() {
			super(serviceName);
			this.owner = SubmitGiftOrder.this;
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
