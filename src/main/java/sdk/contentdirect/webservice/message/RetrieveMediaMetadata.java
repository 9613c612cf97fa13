/*
 * Metadata request and response for the Media service. GetRequestUrl takes the base URL from
 * MetadataRequestBase and appends an /Id/ segment only when Id is set. parseResponse maps the JSON
 * reply onto a Response holding a single Media object.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.Media;

public class RetrieveMediaMetadata {

    private static String serviceName = "Media";

    @SuppressWarnings("unused")
    public static Request createEmptyRequest() {
        return new RetrieveMediaMetadata().new Request();
    }

    public class Request extends MetadataRequestBase {
        public Integer Id;

        public Request() {
            super(serviceName);
        }

        public Response getEmptyResponse() {
            return new Response();
        }

        public WebServicesResponseBase parseResponse(String json) {
            JsonClientResponseParser<Response> jsonParser = new  JsonClientResponseParser<>(Response.class);
            return jsonParser.fromJSONResponse(json);
        }

        public String GetRequestUrl() {

            //Global - Required
            String restUrl = getBaseUrl();

            //Optional
            if (Id != null)
                restUrl += "/Id/" + Id;

            // Example: Id 42 yields the base URL followed by /Id/42, and a null Id leaves the base
            // URL unchanged.
            return restUrl;
        }
    }

    public class Response extends MetadataResponseBase {

        public Media Media;

        public Response() { this.ServiceName = serviceName; }
    }
}
