/*
 * Describes the SearchProductsByChannel service call. The Request names a channel by Identifier
 * and adds paging, segmentation and a sort stored as an integer code. The Response carries
 * products, their pricing plans and page counts. createEmptyRequest makes the outer object and its
 * inner Request, which then gives an empty Response or parses a JSON string into one.
 */
package sdk.contentdirect.webservice.message;

import com.cd.sdk.lib.models.Identifier;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.ProductPricingPlans;
import sdk.contentdirect.webservice.models.ProductThumbnail;
import sdk.contentdirect.webservice.util.Enumerations;

public class SearchProductsByChannel {
	private static String serviceName = "SearchProductsByChannel";
	
	public static Request createEmptyRequest() {
		return new SearchProductsByChannel().new Request();
	} // createEmptyRequest
	
	
	public class Response extends CoreResponseBase {
		public String ContextId;
		public Integer PageCount;
		public List<ProductPricingPlans> PricingPlans;
		public List<ProductThumbnail> Products;
		public Integer RecordCount;
		
		public Response() {
			this.ServiceName = serviceName;
		}
	}
	
	public class Request extends CoreRequestBase {
		private SearchProductsByChannel owner;
		public Identifier ChannelId;
		public Integer PageNumber;
		public Integer PageSize;
		public String SegmentationContext;
		/**
		 * Holds the integer code of a SortDirectionEnum value; it is set and read only through
		 * setSortBy and getSortBy.
		 */
		private Integer sortBy;
		
		public Request() {
			super(serviceName);
			this.owner = SearchProductsByChannel.this;
		}
		
		@Override
		public Response getEmptyResponse() {
			return this.owner.new Response();
		}
			
		@Override
		public WebServicesResponseBase parseResponse(String responseString) {
			return new JsonClientResponseParser<Response>(Response.class).fromJSONResponse(responseString);
		}
		
		
		
		public Enumerations.SortDirectionEnum getSortBy() {
			return Enumerations.SortDirectionEnum.getEnum(this.sortBy);
		}
		
		/**
		 * Calls getValue() on the argument, so null throws NullPointerException.
		 */
		public void setSortBy(Enumerations.SortDirectionEnum sortBy) {
			this.sortBy = sortBy.getValue();
		}
		
	}
	
	
	
	
}
