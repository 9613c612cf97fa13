/*
 * Builds requests and typed responses for the SearchContentViews service call. A caller gets a
 * Request from createEmptyRequest and fills in the paging fields. The sort, direction and status
 * settings go through enum setters that keep only integer codes. The request then yields an empty
 * Response or parses a JSON string into one. Request and Response are inner classes tied to one
 * outer instance, and both carry the same service name.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.ContentView;
import sdk.contentdirect.webservice.util.Enumerations;

public class SearchContentViews {
	private static String serviceName = "SearchContentViews";
	
	/**
	 * Request is a non-static inner class, so an outer instance must exist first; the new request
	 * keeps it as owner.
	 */
	public static SearchContentViews.Request createEmptyRequest() {
		return new SearchContentViews().new Request();
	} // createEmptyRequest
	
	
	public class Response extends CoreResponseBase {

		
		public List<ContentView> ContentViews;
		public Integer PageCount;
		public Integer RecordCount;
		
		public Response() {
			this.ServiceName = serviceName;
		}
	}
	
	public class Request extends CoreRequestBase {
		private SearchContentViews owner;
		public Integer PageNumber;
		public Integer PageSize;
		public boolean RollUp;
		private Integer sortBy;
		private Integer sortDirection;
		private Integer status;
		
		public Request() {
			super(serviceName);
			// Kept so getEmptyResponse can build a Response bound to the same outer instance.
			this.owner = SearchContentViews.this;
		}
		
		@Override
		public Response getEmptyResponse() {
			return this.owner.new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseString) {
			return new JsonClientResponseParser<Response>(Response.class).fromJSONResponse(responseString);
		}
		
		
		
		public Enumerations.SearchContentViewsSortByEnum getSortBy() {
			return Enumerations.SearchContentViewsSortByEnum.getEnum(this.sortBy);
		}
		
		/**
		 * Stores only the enum's integer code; a null argument throws NullPointerException at
		 * getValue().
		 */
		public void setSortBy(Enumerations.SearchContentViewsSortByEnum sortBy) {
			this.sortBy = sortBy.getValue();
		}
		
		
		
		public Enumerations.SortDirectionEnum getSortDirection() {
			return Enumerations.SortDirectionEnum.getEnum(this.sortDirection);
		}
		
		public void setSortDirection(Enumerations.SortDirectionEnum sortDirection) {
			this.sortDirection = sortDirection.getValue();
		}
		
		
		
		public Enumerations.ContentViewStatusEnum getStatus() {
			return Enumerations.ContentViewStatusEnum.getEnum(this.status);
		}
		
		public void setStatus(Enumerations.ContentViewStatusEnum status) {
			this.status = status.getValue();
		}
	}
	
	
	
	
}
