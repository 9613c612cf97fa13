/*
 * Describes the RetrieveCategoryContext call: the Request adds no fields to its base, and the
 * Response returns a list of category ids marked non-qualified.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

public class RetrieveCategoryContext {
	private static String serviceName = "RetrieveCategoryContext";

	public static Request createEmptyRequest(){
		RetrieveCategoryContext exposingClass = new RetrieveCategoryContext();
		// The outer instance exists only so the inner Request, and later its Response, can be
		// created.
		return exposingClass.new Request();
	}

	public class Response extends CoreResponseBase{

		public List<Integer> NonQualifiedCategoryIds;

		public Response(){
			ServiceName = serviceName;
		}
	}

	public  class Request extends CoreRequestBase{

		public Request(){
			super(serviceName);
		}

		@Override
		public Response getEmptyResponse(){
			return new Response();
		}

		@Override
		public WebServicesResponseBase parseResponse(String responseString){
			JsonClientResponseParser<Response> parser = new JsonClientResponseParser<Response>(Response.class);
			return parser.fromJSONResponse(responseString);
		}
	}
}
