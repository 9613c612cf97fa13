/*
 * Defines the request and response pair for the RetrieveDeviceJoinTrigger core service call.
 * Because Request is an inner class, the static factory builds it through a new outer instance.
 * The Request supplies a blank Response and parses a JSON reply into a Response that carries the
 * JoinTrigger string.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

/**
 * Retrieves the join trigger for a device of the subscriber.
 *
 */
public class RetrieveDeviceJoinTrigger {

    /**
     * Shared by Request and Response so that both report the same service name.
     */
    private static String serviceName = "RetrieveDeviceJoinTrigger";

    @SuppressWarnings("unused")
    public static Request createEmptyRequest() { return new RetrieveDeviceJoinTrigger().new Request(); }

    public class Request extends CoreRequestBase {

        public String DeviceId;
        public String AuthenticationKey;

        public Request() {
            super(serviceName);
        }

        public Response getEmptyResponse() {
            return new Response();
        }

        public WebServicesResponseBase parseResponse(String jsonStringLiteral) {
            JsonClientResponseParser<Response> jsonParser = new  JsonClientResponseParser<>(Response.class);
            return jsonParser.fromJSONResponse(jsonStringLiteral);
        }
    }

    public class Response extends CoreResponseBase {
        public String JoinTrigger;

        public Response() { this.ServiceName = serviceName; }
    }

}
