/*
 * Builds the request for search suggestions on a text string, optionally including products. The
 * reply is parsed into a corrected search string, suggestion strings and product thumbnails.
 * GetRequestUrl writes both inputs as path segments after the base URL, while getRequestKey uses
 * only the search text.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.ProductThumbnail;

public class RetrieveSearchSuggestionsMetadata
{
		//Request names
	private static String serviceName = "SearchSuggestions";

		public static Request createEmptyRequest()
		{
			return new RetrieveSearchSuggestionsMetadata().new Request();
		}
			
		public class Request extends MetadataRequestBase {
			public String SearchString;
			public boolean IncludeProducts;
			
						
			public Request() {
				super(RetrieveSearchSuggestionsMetadata.serviceName);
			}
			
			public Response getEmptyResponse() {
				return new Response();
			}
			
			public WebServicesResponseBase parseResponse(String response)
			{				
				JsonClientResponseParser<Response> responseParser = new JsonClientResponseParser<Response>(Response.class);					
				return responseParser.fromJSONResponse(response);			
			}
			
			public String getRequestKey() {
				// IncludeProducts is not part of the key, so the same text with and without
				// products yields one key; a null SearchString gives RequestName + "_null".
				return RequestName + "_" + SearchString;
			}
			public String GetRequestUrl() {
				String requestUrl = getBaseUrl();
				
				// Written every time, since a primitive boolean has no unset state; the default
				// prints as "false".
				requestUrl += "/IncludeProducts/" + IncludeProducts;
				
				if (SearchString != null && !SearchString.isEmpty())
					requestUrl += "/SearchString/" + SearchString;
				
				// Every URL ends with a slash: IncludeProducts true with SearchString "star" gives
				// base + "/IncludeProducts/true/SearchString/star/".
				requestUrl += "/";
								
				return requestUrl;
			}
			
		}
		public class Response extends MetadataResponseBase {
			public String CorrectedSearchString;
			public List<String> SearchSuggestions;
			public List<ProductThumbnail> Products;
			
			public Response() {
				ServiceName = RetrieveSearchSuggestionsMetadata.serviceName;
			}
		}
}
