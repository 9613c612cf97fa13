/*
 * Carries the data for the SearchLocker service call. The Request holds filter, paging and sorting
 * fields, and the Response holds locker items plus page and record counts. createEmptyRequest
 * builds the outer object and its inner Request together. The Request later supplies an empty
 * Response or parses a JSON string into one.
 */
package sdk.contentdirect.webservice.message;

import java.util.Date;
import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.LockerItem;

public class SearchLocker {
	private static String serviceName = "SearchLocker";
	
	public static Request createEmptyRequest() {
		return new SearchLocker().new Request();
	} // createEmptyRequest
	
	public class Response extends CoreResponseBase {
		public String ContextId;
		public List<LockerItem> LockerItems;
		public Integer PageCount;
		public Integer RecordCount;
		
		public Response() {
			this.ServiceName = serviceName;
		}
	}
	
	public class Request extends CoreRequestBase {
		private SearchLocker owner;
		public List<Integer> Categories;
		/**
		 * The primitive boolean flags here start as false and can never be null, unlike the boxed
		 * Integer fields, which start as null.
		 */
		public boolean CategoriesAsFacets;
		public Integer ContentProgressFilter;
		public Integer DeliveryCapability;
		public Integer DeliveryCapabilityGroupCode;
		public boolean IncludeEntitlementContext;
		public boolean IncludePreferences;
		public boolean IncludeViewingContent;
		public Integer LockerSource;
		public Date ModifiedSince;
		public Integer PageNumber;
		public Integer PageSize;
		public String SearchString;
		public Integer SortBy;
		public Integer SortDirection;
		public String StartsWith;
		public Integer StatusFilter;
		
		public Request() {
			super(serviceName);
			// Kept so getEmptyResponse can create a Response on the same outer instance.
			this.owner = SearchLocker.this;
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
