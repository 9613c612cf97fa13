/*
 * Describes the RetrieveChannelContext call: the Request carries a list of identifiers and a
 * string map of segmentation values, and the Response returns channel contexts together with a
 * context id and a guide id. Request and Response are inner classes created through one outer
 * instance, and the Request parses JSON into the Response.
 */
package sdk.contentdirect.webservice.message;

import com.cd.sdk.lib.models.Identifier;

import java.util.List;
import java.util.Map;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.ChannelContext;

public class RetrieveChannelContext {
	private static String serviceName = "RetrieveChannelContext";

	public static Request createEmptyRequest(){
		RetrieveChannelContext exposingClass = new RetrieveChannelContext();
		return exposingClass.new Request();
	}

	public class Response extends CoreResponseBase{

		public List<ChannelContext> ChannelContexts;

		public String ContextId;
		
		public String GuideId;
		
        public Response(){
            ServiceName = serviceName;
        }
    }

    public class Request extends CoreRequestBase{

    	public List<Identifier> Ids;
    	
    	/**
    	 * Both Ids and SegmentationContext stay null unless the caller assigns them.
    	 */
    	public Map<String, String> SegmentationContext;
    	
        public Request(){
            super(serviceName);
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
    }
}
