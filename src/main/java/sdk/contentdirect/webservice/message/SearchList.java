/*
 * Defines the request and response shapes for the SearchList service call. createEmptyRequest
 * yields a Request whose public fields the caller fills in. The Request can hand back an empty
 * Response or turn a JSON string into one through the JSON parser, and both sides share the
 * SERVICE_NAME value.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.List;
import sdk.contentdirect.webservice.models.ProductContext;
import sdk.contentdirect.webservice.models.ProductThumbnail;
import sdk.contentdirect.webservice.util.Enumerations;

public class SearchList {
	protected static String SERVICE_NAME = "SearchList";
	
	public static SearchList.Request createEmptyRequest() {
		return new SearchList().new Request();
	} // createEmptyRequest
	
	public class Response extends CoreResponseBase {
		public String ContextId;
		/**
		 * The models List type is imported and hides java.util.List, so the collection fields
		 * below spell out java.util.List.
		 */
		public List List;
		public java.util.List<ProductContext> ProductContexts;
		public java.util.List<ProductThumbnail> Products;
		public Integer PageCount;
		public Integer RecordCount;
		
		public Response() {
			this.ServiceName = SERVICE_NAME;
		}
	}
	
	public class Request extends CoreRequestBase {
		private SearchList owner;
		public String ExternalReference;
		public Enumerations.SearchListFilter Filter;
		public Long Id;
		public Boolean IncludeEntitlementContext;
		public Boolean IncludePreferences;
		public Boolean IncludeViewingContext;
		public Integer PageNumber;
		public Integer PageSize;
		public Integer SortBy;
		public Integer SortDirection;
		public Integer Type;
		
		
		public Request() {
			super(SERVICE_NAME);
			// Held so getEmptyResponse can create an inner Response tied to this outer instance.
			this.owner = SearchList.this;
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
