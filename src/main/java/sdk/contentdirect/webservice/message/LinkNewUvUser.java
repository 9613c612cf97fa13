/*
 * Defines the LinkNewUvUser call as a pair of inner classes: a Request holding account, credential
 * and policy fields, and a Response holding external authorizations and a Linked flag. The Request
 * both supplies an empty Response and turns a JSON string into one.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.ExternalAuthorization;

public class LinkNewUvUser {
    private static String serviceName = "LinkNewUvUser";

    public static Request createEmptyRequest(){
        LinkNewUvUser exposingClass = new LinkNewUvUser();
        // Request is a non-static inner class, so it can only be created through an instance of
        // the outer class; the new instance exists only for that.
        return exposingClass.new Request();
    }

    public class Response extends CoreResponseBase{

        public List<ExternalAuthorization> ExternalAuthorizations;

        public boolean Linked;

        public Response(){
            ServiceName = serviceName;
        }
    }

    public class Request extends CoreRequestBase{

        public String AccountCountry;

        public String AccountDisplayName;

        public String Email;

        public String Password;

        public List<String> Policies;

        public String Username;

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
