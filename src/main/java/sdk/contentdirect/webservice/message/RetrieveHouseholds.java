/*
 * Message pair for the RetrieveHouseholds core call. createEmptyRequest builds the inner Request
 * through a new outer instance. The Request carries the IncludeRemoved flag and parses the JSON
 * reply into a Response that holds the subscriber's households.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.Household;

/**
 * Retrieves the households for the current subscriber.
 *
 */
public class RetrieveHouseholds {
    private static String serviceName = "RetrieveHouseholds";

    @SuppressWarnings("unused")
    public static Request createEmptyRequest() { return new RetrieveHouseholds().new Request(); }

    public class Request extends CoreRequestBase {

        /**
         * Primitive boolean, so it is false unless set.
         */
        public boolean IncludeRemoved;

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

    }

    public class Response extends CoreResponseBase {
        public List<Household> Households;

        public Response() { this.ServiceName = serviceName; }
    }

}
