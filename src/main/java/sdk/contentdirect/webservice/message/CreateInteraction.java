/*
 * Message pair for the CreateInteraction service: the Request carries one Interaction, and the
 * reply is parsed into a Response with no fields beyond CoreResponseBase.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.Interaction;

public class CreateInteraction {

    private static String serviceName = "CreateInteraction";


    public static Request createEmptyRequest(){
        return new CreateInteraction().new Request();
    }

    public class Response extends CoreResponseBase {

        public Response()
        {
            // Stamps the service name that PartialClientDelegate later passes on as the API name.
            this.ServiceName = serviceName;
        }
    }
    
    public class Request extends CoreRequestBase{
        /**
         * Starts null; the Request constructor sets only the service name.
         */
        public Interaction Interaction;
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
