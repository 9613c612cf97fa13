/*
 * Describes the Channels metadata call, whose Request adds no parameters and whose Response
 * returns channel thumbnails with a context id.
 */
package sdk.contentdirect.webservice.message;

import java.util.List;

import sdk.contentdirect.webservice.json.JsonClientResponseParser;
import sdk.contentdirect.webservice.models.ChannelThumbnail;

public class RetrieveChannelMetadata {
    private static String serviceName = "Channels";

    public static Request createEmptyRequest() {
        RetrieveChannelMetadata exposingClass = new RetrieveChannelMetadata();
        // Request is a non-static inner class, so an outer instance has to be made first.
        return exposingClass.new Request();
    }

    public class Response extends MetadataResponseBase {

        public List<ChannelThumbnail> Channels;

        public String ContextId;

        public Response() {
            ServiceName = serviceName;
        }
    }

    public class Request extends MetadataRequestBase {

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
            // With no parameters, every request of this type shares the key Channels.
            return RequestName;
        }

        @Override
        public String GetRequestUrl() {
            // The URL is just the shared prefix, for example Channels/SystemId/5 when language,
            // device type and distribution channel are empty.
            return getBaseUrl();
        }
    }
}
