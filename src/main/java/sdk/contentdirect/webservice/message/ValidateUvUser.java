/*
 * Message pair for the ValidateUvUser service. The Request sends a Username and an Email, and the
 * Response answers with three flags: Linked, UsernameExists and EmailExists. createEmptyRequest
 * builds the outer instance that the Request stores in owner so it can create Responses tagged
 * with the same service name.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

public class ValidateUvUser {
	private static String serviceName = "ValidateUvUser";

	public class Request extends CoreRequestBase {
		public Request() {
			super(serviceName);
			owner = ValidateUvUser.this;
		}

		private ValidateUvUser owner;
		public String Username;
		public String Email;

		@Override
		public ValidateUvUser.Response getEmptyResponse() {
			return owner.new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String response) {
			JsonClientResponseParser<ValidateUvUser.Response> parser = new JsonClientResponseParser<ValidateUvUser.Response>(
					Response.class);
			return parser.fromJSONResponse(response);
		}

	}

	public class Response extends CoreResponseBase {
		public Response() {
			super();
			this.ServiceName = serviceName;
		}

		/**
		 * Primitive booleans, so any flag absent from a parsed reply reads as false rather than
		 * null.
		 */
		public boolean Linked;
		public boolean UsernameExists;
		public boolean EmailExists;

	}

	public static ValidateUvUser.Request createEmptyRequest() {
		return (new ValidateUvUser()).new Request();
	}

}
