/*
 * Defines the UpdateContentProgress service call. The Request names the content by channel,
 * product, pricing plan or product pricing plan, by id or external reference, along with a
 * progress value in seconds and two completion flags. The Response adds no fields to its base.
 * createEmptyRequest builds the outer object and its inner Request, which gives an empty Response
 * or parses a JSON string into one.
 */
package sdk.contentdirect.webservice.message;

import com.cd.sdk.lib.models.Identifier;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

public class UpdateContentProgress {
	private static String serviceName = "UpdateContentProgress";
	
	public static UpdateContentProgress.Request createEmptyRequest() {
		return new UpdateContentProgress().new Request();
	} // createEmptyRequest
	
	
	public class Response extends CoreResponseBase {
		
		public Response() {
			this.ServiceName = serviceName;
		}
	}
	
	public class Request extends CoreRequestBase {
		private UpdateContentProgress owner;
		public Identifier ChannelId;
		public String PricingPlanExternalReference;
		public String PricingPlanExternalReferenceType;
		public Integer PricingPlanId;
		public String ProductExternalReference;
		public String ProductExternalReferenceType;
		public Integer ProductId;
		public String ProductPricingPlanExternalReference;
		public String ProductPricingPlanExternalReferenceType;
		public Integer ProgressSeconds;
		public boolean StreamingComplete;
		public String ViewContentReference;
		public boolean ViewingComplete;
		
		
		public Request() {
			super(serviceName);
			this.owner = UpdateContentProgress.this;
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
