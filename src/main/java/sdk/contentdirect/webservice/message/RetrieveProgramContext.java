/*
 * Describes the RetrieveProgramContext call. A Request carries a channel id, a list of program Ids
 * and segmentation key/value pairs. parseResponse turns the JSON reply into a Response holding
 * program contexts, a context id and a maintenance flag. Both inner classes take the same service
 * name, Request through its base constructor and Response through ServiceName.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;
import java.util.Map;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.ProgramContext;

public class RetrieveProgramContext {
	private static String serviceName = "RetrieveProgramContext";

		
	public static Request createEmptyRequest()
	{
		return new RetrieveProgramContext().new Request();
	}
	
	public class Request extends CoreRequestBase {
		public String ChannelId;
		public List<String> Ids;
		public Map<String, String> SegmentationContext;
			
		public Request()  {
			super(RetrieveProgramContext.serviceName);
        }
        
        public Response getEmptyResponse() {
            return new Response();
        }
		
		public WebServicesResponseBase parseResponse(String response)
		{				
			JsonClientResponseParser<Response> responseParser = new JsonClientResponseParser<Response>(Response.class);					
			return responseParser.fromJSONResponse(response);			
		}
		
		/**
		 * The key is the request name alone, so requests that differ only in ChannelId, Ids or
		 * SegmentationContext share one key.
		 */
		public String getRequestKey() {
			return RequestName;
		}
	}
	
	
	public class Response extends CoreResponseBase {
		public List<ProgramContext> ProgramContexts;
		public String ContextId;
		public Boolean MaintenanceMode;
			
		public Response() {
			ServiceName = RetrieveProgramContext.serviceName;
		}
	}

}
