/*
 * Models the Logout call, whose Request carries two flags about what should happen to the session
 * and whose Response has no fields beyond the service name its constructor sets. The Request
 * creates or parses the Response through the same outer instance.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

public class Logout {
    private static String serviceName = "Logout";

    public static Request createEmptyRequest(){
        Logout exposingClass = new Logout();
        return exposingClass.new Request();
    }

    public class Response extends WebServicesResponseBase{
        public Response(){
            ServiceName = serviceName;
        }
    }

    public  class Request extends WebServicesRequestBase{

        /**
         * Both flags are false unless the caller sets them.
         */
        public boolean RetainSessionAsAnonymous;

        public boolean RetainSessionAsUnauthenticated;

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
