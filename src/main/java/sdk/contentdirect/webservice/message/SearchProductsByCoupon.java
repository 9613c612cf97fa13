/*
 * Describes the SearchProductsByCoupon service call. The Request names a product or pricing plan
 * by id or external reference, with a redemption code, paging and an integer sort code. The
 * Response carries the coupon, the matching products and page counts. createEmptyRequest builds
 * the outer object and its inner Request, which supplies an empty Response or parses a JSON string
 * into one.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.CouponThumbnail;
import sdk.contentdirect.webservice.models.ProductThumbnail;
import sdk.contentdirect.webservice.util.Enumerations;

public class SearchProductsByCoupon {
	private static String serviceName = "SearchProductsByCoupon";
	
	public static Request createEmptyRequest() {
		return new SearchProductsByCoupon().new Request();
	} // createEmptyRequest
	
	
	public class Response extends CoreResponseBase {
		public CouponThumbnail Coupon;
		public Integer PageCount;
		public List<ProductThumbnail> Products;
		public Integer RecordCount;
		
		public Response() {
			this.ServiceName = serviceName;
		}
	}
	
	public class Request extends CoreRequestBase {
		private SearchProductsByCoupon owner;
		public Integer PageNumber;
		public Integer PageSize;
		public String ProductExternalReference;
		public String ProductExternalReferenceType;
		public Integer ProductId;
		public String ProductPricingPlanExternalReference;
		public String ProductPricingPlanExternalReferenceType;
		public String RedemptionCode;
		/**
		 * Stores the integer code of a SortDirectionEnum; getSortBy turns it back into the enum.
		 */
		private Integer sortBy;
		
		
		
		public Request() {
			super(serviceName);
			this.owner = SearchProductsByCoupon.this;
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
		 * A null argument throws NullPointerException at getValue().
		 */
		public void setSortBy(Enumerations.SortDirectionEnum sortBy) {
			this.sortBy = sortBy.getValue();
		}
		
	}
	
	
}
