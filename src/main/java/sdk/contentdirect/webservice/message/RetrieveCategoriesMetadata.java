/*
 * Describes the Categories metadata call, whose Request builds a path URL from the shared metadata
 * prefix plus optional ExternalReference and Id segments and an IncludeChildren segment that is
 * always present; the Response holds the category list.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.Category;

public class RetrieveCategoriesMetadata {
	private static String serviceName = "Categories";

	public static Request createEmptyRequest(){
		RetrieveCategoriesMetadata exposingClass = new RetrieveCategoriesMetadata();
		return exposingClass.new Request();
	}

	public class Response extends MetadataResponseBase{

		public List<Category> Categories;

		public Response(){
			ServiceName = serviceName;
		}
	}

	public class Request extends MetadataRequestBase{

		public String ExternalReference;

		public boolean IncludeChildren;

		public Integer Id;

		public Request(){
			super(serviceName);
			// IncludeChildren starts true here, so the URL carries true unless the caller clears
			// it.
			IncludeChildren = true;
		}

		@Override
		public Response getEmptyResponse() {
			return new Response();
		}

		@Override
		public  WebServicesResponseBase parseResponse(String responseString){
			JsonClientResponseParser<Response> parser = new JsonClientResponseParser<Response>(Response.class);
			return parser.fromJSONResponse(responseString);
		}

		@Override
		public String getRequestKey(){
			// The key ignores Id, ExternalReference and IncludeChildren, so every request of this
			// type shares one key.
			return RequestName;
		}

		@Override
		public String GetRequestUrl(){
			String url = getBaseUrl();

			if(ExternalReference != null && !ExternalReference.isEmpty())
			url += "/ExternalReference/" + ExternalReference;

			if(Id != null)
				url += "/Id/"+Id;

			// Example: Id 7 with no external reference gives prefix + /Id/7/IncludeChildren/true/,
			// ending in a slash.
			url += "/IncludeChildren/"+IncludeChildren+"/";

			return url;
		}
	}
}
