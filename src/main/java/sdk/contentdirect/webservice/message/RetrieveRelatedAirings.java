/*
 * Asks for airings related to one airing search within a guide, paged by PageSize and PageNumber.
 * The reply is parsed into separate lists of programs, airings and channels, together with record
 * and page counts and a context id. Request and Response share the service name, and the Request
 * builds its empty Response on the same outer instance.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.Airings;
import sdk.contentdirect.webservice.models.Channels;
import sdk.contentdirect.webservice.models.Programs;

public class RetrieveRelatedAirings {

	//Request names
		private static String serviceName = "RetrieveRelatedAirings";
		
		
		public static Request createEmptyRequest()
		{
			return new RetrieveRelatedAirings().new Request();
		}
		
		public class Request extends CoreRequestBase {
			public String GuideId;
			public String AiringSearchId;
			/**
			 * Primitive ints, so both start at 0 until the caller sets them.
			 */
			public int PageSize;
			public int PageNumber;
			
			public Request() {
				super(RetrieveRelatedAirings.serviceName);
			}
			
			public Response getEmptyResponse() {
				return new Response();
			}
			
			public WebServicesResponseBase parseResponse(String response)
			{				
				JsonClientResponseParser<Response> responseParser = new JsonClientResponseParser<Response>(Response.class);					
				return responseParser.fromJSONResponse(response);			
			}
			
		}
		
		
		public class Response extends CoreResponseBase {
			public List<Programs> Programs;
			public List<Airings> Airings;
			public List<Channels> Channels;
			/**
			 * Also primitive ints, holding 0 unless parsing assigns a value.
			 */
			public int RecordCount;
			public int PageCount;
			public String ContextId;
			
			public Response() {
				ServiceName = RetrieveRelatedAirings.serviceName;
			}
		}
}
