/*
 * Describes the SubmitGiftRedemptionOrder service call. The Request holds a redemption code,
 * payment instruments inline or by id, shipping details and signature options. The Response holds
 * the Order and its signature string. createEmptyRequest builds the outer object and its inner
 * Request, which gives an empty Response or parses a JSON string into one.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.Address;
import sdk.contentdirect.webservice.models.Order;
import sdk.contentdirect.webservice.models.PaymentInstrument;

public class SubmitGiftRedemptionOrder {
	private static String serviceName = "SubmitGiftRedemptionOrder";
	
	public static SubmitGiftRedemptionOrder.Request createEmptyRequest() {
		return new SubmitGiftRedemptionOrder().new Request();
	} // createEmptyRequest
	
	
	public class Response extends CoreResponseBase {
		public Order Order;
		public String OrderSignature;
		
		public Response() {
			this.ServiceName = serviceName;
		}
	}
	
	public class Request extends CoreRequestBase {
		private SubmitGiftRedemptionOrder owner;
		public String ExternalOrderNumber;
		public boolean IncludeSignature;
		public List<Integer> PaymentInstrumentIds;
		public List<PaymentInstrument> PaymentInstruments;
		/**
		 * Every boolean flag in this request starts false, including RecordPaymentInformation and
		 * UseDefaults, which start true in SubmitGiftOrder.
		 */
		public boolean RecordPaymentInformation;
		public String RedemptionCode;
		public boolean SendNotification;
		public String ShipToName;
		public Address ShippingAddress;
		public Integer ShippingAddressId;
		public Integer ShippingMethodId;
		public Integer SignatureSerializationType;
		public boolean UseDefaults;
		
		public Request() {
			super(serviceName);
			// Kept so getEmptyResponse can build the matching Response.
			this.owner = SubmitGiftRedemptionOrder.this;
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
