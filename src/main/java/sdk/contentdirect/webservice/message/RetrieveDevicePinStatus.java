/*
 * Message pair for the RetrieveDevicePinStatus core call, which sends no fields beyond those of
 * CoreRequestBase. createEmptyRequest builds the inner Request through a new outer instance, and
 * parseResponse maps the JSON reply onto a Response whose HasDevicePin flag holds the answer.
 */
package sdk.contentdirect.webservice.message;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;

/**
 * Checks whether the current subscriber has a device pin.
 *
 */
public class RetrieveDevicePinStatus {

    private static String serviceName = "RetrieveDevicePinStatus";

    @SuppressWarnings("unused")
    public static Request createEmptyRequest() { return new RetrieveDevicePinStatus().new Request(); }

    public class Request extends  CoreRequestBase {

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
        /**
         * Primitive boolean, so it reads false unless the parser sets it.
         */
        public boolean HasDevicePin;

        public Response() { this.ServiceName = serviceName; }
    }

}
