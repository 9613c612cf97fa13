/*
 * Message pair for the UpdateList service, in which the Request carries a ListThumbnail plus
 * ListItem lists to add and to remove. The Response returns a models List and a ContextId.
 * createEmptyRequest creates the outer instance that the Request keeps for building Responses, and
 * SERVICE_NAME names both directions.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.List;
import sdk.contentdirect.webservice.models.ListItem;
import sdk.contentdirect.webservice.models.ListThumbnail;

public class UpdateList {
	protected static String SERVICE_NAME = "UpdateList";

	public class Request extends CoreRequestBase {
		private UpdateList owner;

		public Request() {
			super(UpdateList.SERVICE_NAME);
			owner = UpdateList.this;
			// Pre-creating the thumbnail lets callers set its fields at once without a null check;
			// ItemsToAdd and ItemsToRemove stay null until assigned.
			this.List = new ListThumbnail();
		}

		public ListThumbnail List;

		/**
		 * Fully qualified because the import of the models List type takes the simple name List in
		 * this file.
		 */
		public java.util.List<ListItem> ItemsToAdd;

		public java.util.List<ListItem> ItemsToRemove;

		@Override
		public UpdateList.Response getEmptyResponse() {
			return owner.new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String response) {
			JsonClientResponseParser<UpdateList.Response> parser = new JsonClientResponseParser<UpdateList.Response>(
					Response.class);
			return parser.fromJSONResponse(response);
		}
	}

	public class Response extends CoreResponseBase {
		public String ContextId;

		public Response() {
			super();
			this.ServiceName = UpdateList.SERVICE_NAME;
		}

		/**
		 * This is the imported models List type, not java.util.List.
		 */
		public List List;

	}

	public static UpdateList.Request createEmptyRequest() {
		return (new UpdateList()).new Request();
	}

}
