/*
 * Message pair for the ActivateExternalContent service. createEmptyRequest builds a Request that
 * passes the service name to CoreRequestBase, getEmptyResponse gives the matching Response, and
 * parseResponse maps a JSON string to that Response through JsonClientResponseParser.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

public class ActivateExternalContent {

    private static String serviceName = "ActivateExternalContent";


    /**
     * Request is an inner class, so an outer instance is created only to construct it.
     */
    public static Request createEmptyRequest(){
        return new ActivateExternalContent().new Request();
    }

    public class Response extends CoreResponseBase {

        public Response()
        {
            // Stamps the service name that PartialClientDelegate later passes on as the API name.
            this.ServiceName = serviceName;
        }
    }
    
    public class Request extends CoreRequestBase{
        public Request()
        {
            super(serviceName);
        }
        @Override
        public Response getEmptyResponse() {
            return new Response();
        }

        @Override
        public WebServicesResponseBase parseResponse(String responseString){
            JsonClientResponseParser<Response> parser = 
                new JsonClientResponseParser<Response>(Response.class);
            return parser.fromJSONResponse(responseString);
        }
    }
}
