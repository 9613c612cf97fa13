/*
 * Describes the Codes metadata call: the Request selects codes by a numeric Type that goes into
 * both its key and its URL, and the Response returns the code list.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.Code;

public class RetrieveCodesMetadata {
    private static String serviceName = "Codes";

    public static Request createEmptyRequest() {
        RetrieveCodesMetadata exposingClass = new RetrieveCodesMetadata();
        return exposingClass.new Request();
    }

    public class Response extends MetadataResponseBase {

        public List<Code> Codes;

        public Response() {
            ServiceName = serviceName;
        }
    }

    public class Request extends MetadataRequestBase {

        /**
         * Type must be set before getRequestKey is called, since that calls toString on it; the
         * URL would instead show /Type/null.
         */
        public Integer Type;

        public Request() {
            super(serviceName);
        }

        @Override
        public Response getEmptyResponse() {
            return new Response();
        }

        @Override
        public WebServicesResponseBase parseResponse(String responseString) {
            JsonClientResponseParser<Response> parser = new JsonClientResponseParser<Response>(Response.class);
            return parser.fromJSONResponse(responseString);
        }

        @Override
        public String getRequestKey() {
            // Example: Type 3 gives the key Codes_3 and the URL prefix + /Type/3.
            return RequestName +"_"+ Type.toString();
        }

        @Override
        public String GetRequestUrl() {
            String url = getBaseUrl();
            url += "/Type/" + Type;
            return url;
        }
    }
}
