/*
 * Message pair for the ValidateEntitlements service. The Request carries product and pricing-plan
 * entitlements, delivery capability settings and a license-token flag, and the Response splits
 * entitlements into valid and invalid lists. An inner RequestBuilder fills one Request through
 * chained calls and hands back that same object from Build.
 */
package sdk.contentdirect.webservice.message;

import java.util.ArrayList;
import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.Entitlement;

public class ValidateEntitlements {
	private static String serviceName = "ValidateEntitlements";

	/**
	 * As an inner class, the builder needs an enclosing instance, as in new
	 * ValidateEntitlements().new RequestBuilder(); its Request comes from the static factory,
	 * which builds a second outer instance.
	 */
	public class RequestBuilder {
		private ValidateEntitlements.Request request;

		public RequestBuilder() {
			this.request = ValidateEntitlements.createEmptyRequest();
		}

		public ValidateEntitlements.RequestBuilder AddEntitlement(Integer productId, Integer pricingPlanId) {
			// The list is created lazily on the first add, so a request built without entitlements
			// keeps Entitlements null rather than empty.
			if (this.request.Entitlements == null) {
				this.request.Entitlements = new ArrayList<Entitlement>();
			}

			// For example, AddEntitlement(5, 7) appends an Entitlement with ProductId 5 and
			// PricingPlanId 7; repeated pairs are appended again, not merged.
			Entitlement toAdd = new Entitlement();
			toAdd.PricingPlanId = pricingPlanId;
			toAdd.ProductId = productId;
			this.request.Entitlements.add(toAdd);
			return this;
		}
		
		public ValidateEntitlements.RequestBuilder SetRetrieveLicenseToken() {
			
			this.request.RetrieveLicenseToken = true;
			
			return this;
		}

		public ValidateEntitlements.RequestBuilder addDeliveryCapabilityId(int deliveryCapabilityId){
			
			// Assigns rather than adds, so with several calls only the last id remains.
			this.request.DeliveryCapabilityId = deliveryCapabilityId;
			return this;
		}
		
		public ValidateEntitlements.Request Build() {
			// Returns the builder's own Request, not a copy, so builder calls made after Build
			// still change the returned object.
			return this.request;
		}
	}

	public class Request extends WebServicesRequestBase {
		public Request() {
			super(serviceName);
			owner = ValidateEntitlements.this;
		}

		private ValidateEntitlements owner;
		public List<Entitlement> Entitlements;
		public Integer DeliveryCapabilityId;
		public Integer DeliveryCapabilityAction;
		/**
		 * A primitive, false by default; the builder can set it to true but never back to false.
		 * DeliveryCapabilityAction has no builder method.
		 */
		public boolean RetrieveLicenseToken;

		@Override
		public ValidateEntitlements.Response getEmptyResponse() {
			return owner.new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String response) {
			JsonClientResponseParser<ValidateEntitlements.Response> parser = new JsonClientResponseParser<ValidateEntitlements.Response>(
					Response.class);
			return parser.fromJSONResponse(response);
		}

	}

	public class Response extends WebServicesResponseBase {
		public Response() {
			super();
			this.ServiceName = serviceName;
		}

		public List<Entitlement> ValidEntitlements;
		public List<Entitlement> InvalidEntitlements;

	}

	public static ValidateEntitlements.Request createEmptyRequest() {
		return (new ValidateEntitlements()).new Request();
	}

}
