/*
 * Message pair for the RetrieveDevices core call, which takes no fields of its own. The static
 * factory creates the inner Request through a new outer instance, and parseResponse maps the JSON
 * reply onto a Response that lists the subscriber's devices.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.SubscriberDevice;

/**
 * Retrieves all of the devices associated with the current subscriber.
 *
 */
public class RetrieveDevices {

    private static String serviceName = "RetrieveDevices";

    @SuppressWarnings("unused")
    public static Request createEmptyRequest() { return new RetrieveDevices().new Request(); }

    public class Request extends CoreRequestBase {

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
        public List<SubscriberDevice> Devices;
        /**
         * Boxed Integer, so it stays null rather than zero when the parser leaves it unset.
         */
        public Integer RemainingDeviceAssociations;

        public Response() { this.ServiceName = serviceName; }
    }

}
