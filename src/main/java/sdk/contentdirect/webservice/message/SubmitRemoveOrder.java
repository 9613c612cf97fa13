/*
 * Describes the SubmitRemoveOrder service call. The Request lists item ids to remove, with a
 * reason code, a subscription id, and payment and signature options. The Response holds a context
 * id, the Order and its signature string. createEmptyRequest builds the outer object and its inner
 * Request, which yields an empty Response or parses a JSON string into one.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.AdditionalProperty;
import sdk.contentdirect.webservice.models.Order;
import sdk.contentdirect.webservice.models.PaymentInstrument;

public class SubmitRemoveOrder {
	private static String serviceName = "SubmitRemoveOrder";

	public static SubmitRemoveOrder.Request createEmptyRequest() {
		return new SubmitRemoveOrder().new Request();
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
		private SubmitRemoveOrder owner;
		public List<AdditionalProperty> AdditionalProperties;
		public String ExternalOrderNumber;
		public boolean IncludeSignature;
		public List<Integer> PaymentInstrumentIds;
		public List<PaymentInstrument> PaymentInstruments;
		public boolean RecordPaymentInformation;
		public List<Integer> RemoveItemIds;
		public Integer RemoveReasonCode;
		/**
		 * A boxed Boolean that starts as null, while the primitive boolean flags start false.
		 */
		public Boolean SendNotification;
		public Integer SignatureSerializationType;
		public Integer SubscriptionId;
		public boolean UseDefaults;
		public Float ValidationAmount;
		
		
		public Request() {
			super(serviceName);
			// Kept so getEmptyResponse can create the inner Response.
			this.owner = SubmitRemoveOrder.this;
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
